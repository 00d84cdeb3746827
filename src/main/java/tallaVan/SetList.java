package tallaVan;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
	Linked list of Ordered elements.

	-Order of all elements shall follow Ordered.
	-Isn't ListIterator.
*/

public class SetList implements Serializable
{

	static final long serialVersionUID = 1L;
	
	public SetList()
	{

		first = null;
		last = null;
		count = 0;
	}

	public void clear()
	{
		first = null;
		last = null;
		count = 0;
	}

	public int size()
	{
		return count;
	}

	public boolean isEmpty()
	{
		if (first == null)
			return true;
		else
			return false;
	}

	/**
	 * Singly linked node; last tracks the tail so addElement is constant time.
	 */
	private class ListNode implements Serializable
	{
		public ListNode next;
		public Object value;
	}


	public Object clone()
	{
		SetList l = new SetList();
		for( ListNode t=first; t!=null; t=t.next )
			l.addElement(t.value);
		return l;
	}

	/**
		Bubble sort.
	*/

	public void sort()
	{

		ListNode p = null;
		ListNode n = first;

		if (n == null)
			return;

		while (n.next != null)
		{
			ListNode n1 = n.next;
			// Equal neighbours count as in order, so equal elements keep their relative position.
			if ((lessthan(n.value, n1.value)) || !lessthan(n1.value, n.value))
			{
				p = n; n = n1;
			}

			else
			{
				// Swaps the pair, then restarts from the head; each swap costs a new pass, so
				// worst case is cubic in size.
				n.next = n1.next;
				n1.next = n;

				if (p != null)
					p.next = n1;

				else
					first = n1;

				// Keeps last on the true tail when the swapped pair ended the list.
				if (n1 == last)
					last = n;
				n = first;
				p = null;
			}
		}
	}

	/**
		Add to end.
	*/

	public void addElement(Object value)
	{
		count++;
		ListNode node = new ListNode();
		node.value = value;

		if (last != null)
		{
			last.next = node;
			last = node;
		}


		else
		{
			first = node;
			last = node;
		}
	}

	/**
		Remove single elemement matching value.
	*/

	public void remove(Object value)
	{
		ListNode p = null;
		ListNode t;

		for (t = first; t != null; t = t.next)
		{
			// Equality means neither orders before the other; the first such element is removed,
			// even if the list is unordered.
			if ((lessthan(t.value, value)) || lessthan(value, t.value))
				p = t;

			else
				break;
		}

		if (t == null)
			return;
		count--;

		if (p == null)
			first = t.next;

		else
			p.next = t.next;

		if (t == last)
			last = p;
	}

	/**
		Remove single element matching value.
	*/

	public void removeElement(Object value)
	{
		ListNode p = null;
		ListNode t;

		for (t = first; t != null; t = t.next)
		{
			// Matches by identity, not by Ordered comparison.
			if (t.value != value)
				p = t;

			else
				break;
		}

		if (t == null)
			return;
		count--;

		if (p == null)
			first = t.next;

		else
			p.next = t.next;

		if (t == last)
			last = p;
	}

	/**
		Construct enumerator node referring to the list.
	*/
	
	private class Enumerator implements Enumeration
	{

		Enumerator()
		{
			current = first;
		}

		public boolean hasMoreElements()
		{
			if (current != null)
				return true;
			else
				return false;
		}

		public Object nextElement()
		{
			if (current == null)
				throw new NoSuchElementException(getClass().getName());
			Object value = current.value;
			current = current.next;
			return value;
		}

		ListNode current;
	};

	/**
		Rondom manner to access elements in the list.
	*/
	public Enumeration elements()
	{
		return new Enumerator();
	}

	/**
		Insert element after piece of another list.
	*/

	public void addElement(Object value, Enumeration after)
	{
		// The enumerator's current node is the one after the element last returned, so the insert
		// lands after that node; a finished enumerator gives a null node and throws.
		ListNode afternode = ((SetList.Enumerator)after).current;

		count++;
		ListNode newnode = new ListNode();
		newnode.value = value;

		newnode.next = afternode.next;
		afternode.next = newnode;

		if (afternode == last)
			last = newnode;
	}

	/**
		Is value1 before value2?
	*/

	protected final boolean lessthan(Object v1, Object v2)
	{
		// Every stored value must implement Ordered, or a ClassCastException follows.
		return ((Ordered) v1).lessthan((Ordered) v2);
	}

	/**
		Is this superset of list given as argument?
		Both must be in order.
	*/

	public boolean includes(SetList list)
	{
		ListNode list1 = first;
		ListNode list2 = list.first;
		
		// Merge walk over two sorted lists; each equal pair consumes one element from both, so
		// with duplicates (A,B,B) includes (B,B) but (A,B) does not include (B,B).
		while ((list1 != null) && (list2 != null))

		{
			if (lessthan(list1.value, list2.value))
				list1 = list1.next;

			else if (lessthan(list2.value, list1.value))
				return false;

			else
			{
				list2 = list2.next; list1 = list1.next;
			}

		}


		// True only when every element of the argument found a partner.
		if (list2 == null)
			return true;

		else
			return false;
	}

	/**
		Is an element equal to object in the list?
	*/
	
	public boolean includes(Object object)
	{
		ListNode l = first;
		while (l != null)
		{
			if (!lessthan(l.value, object) && !lessthan(object, l.value))
			{
				return true;
			}

			else
			{
				l = l.next;
			}
		}

		return false;
	}

	/**
		Returns the element equal to object, or null if none.
	*/

	public Object get(Object object)
	{
		ListNode l = first;
		while (l != null)
		{
			if (!lessthan(l.value, object) && !lessthan(object, l.value))
			{
				return l.value;
			}

			else
			{
				l = l.next;
			}
		}

		return null;
	}

	/**
		Strip duplicates.
		The sets must be in order.
	*/

	public void unique()
	{

		ListNode n = first;

		if (n == null)
			return;

		while (n.next != null)
		{
			ListNode n1 = n.next;
			// Only neighbours are compared, so duplicates are removed only when the list is
			// sorted; n stays put after a removal to catch runs like B,B,B.
			if (lessthan(n.value, n1.value) || lessthan(n1.value, n.value))
				n = n1;

			else
			{
				count--;
				n.next = n1.next;

				if (n1 == last)
					last = n;
			}
		}
	}

	/**
		Returns the set containing all objects in this that are missing in list.
		The arguments must be in order for this to work. Unique not necessary.
	*/

	public SetList missing(SetList list)
	{
		
		SetList l = new SetList();
		
		ListNode list1 = first;
		ListNode list2 = list.first;
		
		// Both lists at front position
		// Start from compare of lowest values (first node entry)
		
		while ((list1 != null) && (list2 != null))

		{
			// Elements only in this list are emitted in order; elements only in the argument are
			// skipped.
			if (lessthan(list1.value, list2.value))
			{
				l.addElement(list1.value); list1 = list1.next;
			}

			else if (lessthan(list2.value, list1.value))
				list2 = list2.next;

			else
			{
				list2 = list2.next; list1 = list1.next;
			}
		}

		// Anything left in this list has no partner and is missing.
		for (; list1 != null; list1 = list1.next)
			l.addElement(list1.value);
		return l;
	}

	/**
		Returns the set containing all objects in list initially excluding the
			duplicates.
		Assumes then that both the sets are in order
			initially.
	*/

	public SetList difference(SetList list)
	{
		SetList l = new SetList();
		
		ListNode list1 = first;
		ListNode list2 = list.first;
		
		while ((list1 != null) && (list2 != null))

		{
			// Symmetric difference: each equal pair cancels once, e.g. (A,B,C) and (A) give (B,C).
			if (lessthan(list1.value, list2.value))
			{
				l.addElement(list1.value); list1 = list1.next;
			}

			else if (lessthan(list2.value, list1.value))
			{
				l.addElement(list2.value); list2 = list2.next;
			}

			else
			{
				list2 = list2.next; list1 = list1.next;
			}
		}

		for (; list1 != null; list1 = list1.next)
			l.addElement(list1.value);
		for (; list2 != null; list2 = list2.next)
			l.addElement(list2.value);
		return l;
	}

	/**
		Union.
		Order is broken.
	*/

	public SetList concat(SetList list)
	{
		// Both lists are copied whole, so duplicates remain; sort and unique are needed for a set.
		SetList l = new SetList();
		ListNode t;

		for (t = first; t != null; t = t.next)
			l.addElement(t.value);

		for (t = list.first; t != null; t = t.next)
			l.addElement(t.value);
		return l;
	}

	public String toString()
	{
		String string = "(";
		ListNode t;

		for (t = first; t != null; t = t.next)
		{
			// Reference comparison against the literal works only while string is still that same
			// literal, i.e. before the first element.
			if (string != "(")
				string += ",";
			string += t.value.toString();
		}

		string += ")";
		return string;
	}

	private void test_print()
	{
		System.out.println(toString());
	}

	/**
		Test this class with some simple cases.
	*/

	static void test()
	{

		SetList l1 = new SetList();
		l1.addElement(new TestNode("C_p\u2030\u2030ryn\u2030"));
		l1.addElement(new TestNode("B_omena"));
		l1.test_print();
		l1.sort();
		l1.test_print();
		l1.addElement(new TestNode("A_sitruuna"));
		l1.test_print();
		l1.sort();
		l1.test_print();

		SetList l2 = new SetList();
		l2.addElement(new TestNode("A"));
		l2.addElement(new TestNode("B"));
		l2.addElement(new TestNode("B"));
		l2.addElement(new TestNode("C"));

		SetList l3 = new SetList();
		l3.addElement(new TestNode("A"));

		l2.sort();
		l3.sort();

		l2.test_print();

		System.out.println("includes=" + l2.includes(l3));
		l3.test_print();

		l3.addElement(new TestNode("B"));

		System.out.println("includes=" + l2.includes(l3));
		l3.test_print();

		l3.addElement(new TestNode("B"));
		System.out.println("includes=" + l2.includes(l3));
		l3.test_print();

		l2.unique();
		l2.test_print();

		l3.unique();
		l3.test_print();

		SetList l4 = l2.concat(l3);
		l4.test_print();

		l4.sort();
		l4.test_print();

		l4.unique();
		l4.test_print();

		SetList l5 = new SetList();
		l5.addElement(new TestNode("A"));

		l4 = l4.difference(l5);
		l4.test_print();
	}

	/**
	 * count is updated by each add and remove; isEmpty checks first instead.
	 */
	private ListNode first;
	private ListNode last;
	private int count;
}
