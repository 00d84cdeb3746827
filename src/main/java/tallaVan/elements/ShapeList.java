/*
 * A doubly linked list of objects belonging to one DraftShape, built between two sentinel nodes
 * that hold no value, so inserting and unlinking never meet a null neighbour. Each change reports
 * the nodes it touches and the list itself to an Undoer, calling aboutToChange before and
 * hasChanged after, and skips this when the undoer is null. Public mutators take the undoer from
 * the owner, and the private overloads take it as an argument. Elements are matched by identity
 * (==), and a ListIterator from listIterator() can be handed back to add() to insert at its
 * cursor.
 */
package tallaVan.elements;

import jApp.Undoer;

import java.io.Serializable;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ShapeList implements Serializable { 
   
   static final long serialVersionUID = 1;

   /**
    * Sentinels: m_First.m_Next is the first real node and m_Last.m_Prev the last; with A and B
    * added the chain is m_First, A, B, m_Last.
    */
   private ListNode m_First;
   private ListNode m_Last;
   /**
    * Counts real nodes only, excluding both sentinels; each add and remove keeps it in step.
    */
   private int      m_Count;   
   private DraftShape m_Owner;
      
   public DraftShape getOwner() { return m_Owner; }
   
   /**
    * An empty list is just the two sentinels linked to each other.
    */
   public ShapeList (DraftShape _owner) {
      m_Owner = _owner;
      m_First = new ListNode();
      m_Last  = new ListNode();
      m_First.m_Next = m_Last;
      m_Last.m_Prev  = m_First;
      m_Count = 0;
   };
   
   public void clear () { clear(m_Owner.getUndoer()); };
   /**
    * Relinks the sentinels to drop every node at once; the list and both sentinels are registered
    * with the undoer because those are the only objects modified.
    */
   private void clear (Undoer undo) {
      if (undo != null) { 
         undo.aboutToChange(this); 
         undo.aboutToChange(m_First); 
         undo.aboutToChange(m_Last);
      };
      m_First.m_Next = m_Last;
      m_Last.m_Prev  = m_First;
      m_Count = 0;
      if (undo != null) { 
         undo.hasChanged(this); 
         undo.hasChanged(m_First); 
         undo.hasChanged(m_Last);
      };
   };
   
   public int size () { return m_Count; }
   
   public boolean isEmpty() { if (m_Count==0) return true; else return false; };

   public class ListNode implements Serializable { 
      static final long serialVersionUID = 1;
      public ListNode m_Next; 
      public ListNode m_Prev; 
      public Object m_Value;       
   }   
   
   /**
    * Every element is cast to DraftShape and cloned, so the new list holds copies in the same
    * order; adding with a null undoer keeps the copy from being recorded as an undoable change.
    */
   public ShapeList clone (DraftShape newOwner) {
      ShapeList l = new ShapeList (newOwner);
      for(ListNode t=m_First.m_Next; t != m_Last; t = t.m_Next) {
         DraftShape clone = (DraftShape)((DraftShape)t.m_Value).clone();
         l.add(clone, (Undoer)null);   
      };
      return l;
   };
   
   /**
    * Linear scan by identity starting after m_First, returning the node holding o, or null when no
    * node does.
    */
   private ListNode getReferringNode (Object o) {
      ListNode prev = m_First;
      for(ListNode next = prev.m_Next; next != null; next = next.m_Next) {
         if (next.m_Value == o)
            return next;
         prev = next;
      };
      return null;
   };
   
   public void insertAfter (Object object, Object after) { 
      insertAfter (object, m_Owner.getUndoer(), after); 
   };

   /**
    * The new node goes directly after the node holding after.
    */
   public void insertAfter (Object object, Undoer undoer, Object after) { 
      ListNode prev = getReferringNode(after);
      add(object, undoer, prev); 
   };
   
   public void add (Object object, boolean first) { add(object, m_Owner.getUndoer(), first); };
   
   public void add (Object object, Undoer undoer) { add(object, undoer, false); };
   
   public void add (Object object, Undoer undoer, boolean first) { 
      // first=true inserts just after m_First, at the front; otherwise it inserts just before
      // m_Last, at the end.
      ListNode prev = (first)?  (m_First) : (m_Last.m_Prev); 
      add(object, undoer, prev);
   };
   
   /**
    * Only prev, next and the list are reported to the undoer, because the new node did not exist
    * before the change; prev must be a node of this list other than m_Last.
    */
   private void add (Object object, Undoer undo, ListNode prev) {
      ListNode next = prev.m_Next;
      if (undo != null) {
         undo.aboutToChange(prev); 
         undo.aboutToChange(next); 
         undo.aboutToChange(this);
      };
      m_Count++;
      ListNode newnode = new ListNode();
      newnode.m_Value = object;
      newnode.m_Next = next;
      newnode.m_Prev = prev;
      prev.m_Next = newnode;
      next.m_Prev = newnode;
      if (undo != null) {
         undo.hasChanged(prev); 
         undo.hasChanged(next); 
         undo.hasChanged(this);
      };
   };
   
   private void validateAdd (Object x) {
      ListNode node = m_First;
      ListNode prev = null;
      boolean f = false;
      int c = -2;
      while (node != null) {
         if (node.m_Value == x) f = true;
         if (node.m_Prev != prev) System.out.println("Prev NAE");
         if ((node.m_Next) != null && (node.m_Next.m_Prev != node)) System.out.println("next->prev NAE");
         if ((node.m_Prev) != null && (node.m_Prev.m_Next != node)) System.out.println("prev->next NAE");
         prev = node;
         node = node.m_Next;
         c++;
      };
      if (prev != m_Last) System.out.println("Last NAE");
      if (!f) System.out.println("Add NAE");
      if (c != m_Count) System.out.println("Count NAE");
   };
   
   /**
    * t must be a real node of this list; its own links are left as they are and only its
    * neighbours are relinked.
    */
   public void remove (ListNode t) { remove(t, m_Owner.getUndoer()); };
   
   private void remove (ListNode t, Undoer undo) {
      m_Count--;
      ListNode prev = t.m_Prev;
      ListNode next = t.m_Next;
      if (undo != null) {
         undo.aboutToChange(prev); 
         undo.aboutToChange(next); 
         undo.aboutToChange(this);
      };
      prev.m_Next = t.m_Next; 
      next.m_Prev = t.m_Prev;
      if (undo != null) {
         undo.hasChanged(prev); 
         undo.hasChanged(next); 
         undo.hasChanged(this);
      };
   };
   
   /**
    * When value is absent the loop stops on m_Last and, after the message, nothing is removed.
    */
   private void remove (Object value, Undoer undo) {
      ListNode t;
      for (t = m_First.m_Next; t!= m_Last && t.m_Value != value; t = t.m_Next);
      if (t.m_Value != value) {
         System.out.println("BUG: remove could not find value to remove.");
         return;
      }
      remove(t, undo);
   };

   /**
    * Finds the first node holding value by identity and removes it with the owner's undoer; when
    * value is absent the scan stops on m_Last, the message is printed and nothing changes.
    */
   public void remove (Object value) {
      ListNode t;
      for (t = m_First.m_Next; t!= m_Last && t.m_Value != value; t = t.m_Next);
      if (t.m_Value != value) {
         System.out.println("BUG: remove could not find value to remove.");
         return;
      }
      remove(t, m_Owner.getUndoer());
   };

   /**
    * node is the cursor, the node that next() will return, and it is m_Last at the end; nextIndex
    * and previousIndex always return -1, and add and set do nothing.
    */
   private class MyIterator implements ListIterator { 
      ListNode node;
      public MyIterator (ListNode n) { node = n; };
      public int previousIndex() { return -1; };
      public int nextIndex() { return -1; };
      public void add(Object o) { };
      public void set(Object o) { };
      public void remove() { remove((Undoer)null); };
      public void remove(Undoer undo) {
         // Removes the node last returned by next(), the one before the cursor.
         ListNode last = node.m_Prev; 
         ShapeList.this.remove(last, undo);
      };
      public boolean hasNext ()     { if (node != m_Last)    return true; else return false; };
      public boolean hasPrevious () { if (node.m_Prev != m_First) return true; else return false; };
      /**
       * Moves the cursor back one node and returns that node's value, so calling next() afterwards
       * returns the same element again.
       */
      public Object previous() {
         if (node.m_Prev == m_First) throw new NoSuchElementException(this.getClass().getName());
         node = node.m_Prev;
         return node.m_Value;
      };
      /**
       * Returns the cursor's value and then advances, so for [A, B] the calls return A, then B,
       * and leave node on m_Last.
       */
      public Object next() {
         if (node == m_Last) throw new NoSuchElementException(this.getClass().getName());
         Object value = node.m_Value; 
         node = node.m_Next;
         return value;
      };
   };
   
   public ListIterator listIterator () { return new MyIterator(m_First.m_Next); };

   public void add (Object value, ListIterator iterator) { add(value, iterator, m_Owner.getUndoer()); };

   /**
    * Inserts before the iterator's current node, that is before the element next() would return,
    * so at the end of the list it appends.
    */
   private void add (Object value, ListIterator iterator, Undoer undo) { 
      // The iterator must come from listIterator(), because the cast needs MyIterator to reach its
      // node.
      ListNode nextnode = ((MyIterator) iterator).node;
      ListNode prevnode = nextnode.m_Prev;      
      if (undo != null) {
         undo.aboutToChange(prevnode); 
         undo.aboutToChange(nextnode); 
         undo.aboutToChange(this);
      };
      m_Count++;
      ListNode newnode = new ListNode();
      newnode.m_Value = value;
      newnode.m_Next = nextnode;
      newnode.m_Prev = prevnode;
      prevnode.m_Next = newnode;
      nextnode.m_Prev = newnode;
      if (undo != null) {
         undo.hasChanged(prevnode); 
         undo.hasChanged(nextnode); 
         undo.hasChanged(this);
      };
   };
   
   /**
    * Prints every element's string form on one line, followed by "*".
    */
   public void print () {
      ListIterator i = listIterator();
      while (i.hasNext()) System.out.print(i.next());
      System.out.println("*"); 
   };
        
   private static void test1() {
   };
   
   private static void test2() {          
   };   
   
   public static void test() { test2(); };

};
