package jApp;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
* The class Connector ensures that the visibility of components and ValueInterfaces
* is synchronized in the following sence:<br>
* <ul>
* <li>ValueInterfaces do not get informations about changes in the ValueInterface,
* an Application Component witch is not visible.</li>
* </ul>
* <b>Usage:</b><br>
* <code>new Connector(ApplicationComponent, ChangeListener, ValueInterface);</code>
*/
public class Connector implements ChangeListener, ComponentListener
{
	/** Whether the ValueInterfaces are connected to their components. */
  private boolean m_Connected = false;
  /** The ValueInterfaces. */
  private LinkedList m_Variables = new LinkedList();
  /** The ApplicationComponent. */
  private Component m_Component;
  /** The ChangeListener. */
  private ChangeListener m_Listener;

	/** The Variable. */
	protected ValueInterface m_Variable;

  /**
   * Called when an ValueInterface changes its data..
   * it dispatched the event to its internal ChangeListener.
   * @param e The ChangeEvent.
   */
  public void stateChanged(ChangeEvent e) {
	  // The component is notified first, then the external listener, so both see the change before
	  // the enabled state is refreshed.
	  if(m_Component instanceof ChangeListener) {
		  ((ChangeListener)m_Component).stateChanged(e);
	  }
	  if(m_Listener != null) {
		  m_Listener.stateChanged(e);
	  }
	  // Enabled state follows only the variable given to the constructor; variables added later
	  // never affect it.
	  if(m_Component != null && m_Variable != null) {
		  m_Component.setEnabled(m_Variable.isEnabled());
	  }
  }
  
  /**
   * Without a listener or variable, events are only forwarded to the component when it is itself a
   * ChangeListener.
   */
  public Connector(Component component) {
  	this(component, null, null);
  }

  public Connector(Component component, ValueInterface variable) {
  	this(component, null, variable);
  }
  
  /**
   * Constructor
   * @param component the ApplicationComponent
   * @param listener the ChangeListener
   */
  public Connector(Component component, ChangeListener listener) {
  	this(component, listener, null);
  }

	/**
	 * Constructor
	 * @param component the ApplicationComponent
	 * @param listener the ChangeListener
	 * @param variable the ValueInterface
	 */
	public Connector(Component component, ChangeListener listener, ValueInterface variable) {
		m_Component = component;
		m_Listener = listener;
		// The component must be non-null here; the connector registers itself so visibility
		// changes drive connect and disconnect.
		component.addComponentListener(this);
		m_Variable = variable;
    // A null variable is not added, so connect never iterates over a null entry.
    if(variable != null) {
    	addChangeListener(variable);
    }
	}
  
  /**
   * Adds a ValueInterface whose change events are forwarded while connected.
   * @param variable the ValueInterface to add
   */
  public void addChangeListener(ValueInterface variable) {
    // Adding while connected does not register this connector with the variable until the next
    // connect.
    m_Variables.add(variable);
  }
  
  /**
   * Removes a ValueInterface from this Connector.
   * @param variable the ValueInterface to remove
   */
  public void removeChangeListener(ValueInterface variable) {
    // Removing while connected leaves this connector registered on the variable, so its events
    // keep arriving.
    m_Variables.remove(variable);
  }

  /**
   * Connects the ValueInterfaces to the ApplicationComponent.
   */
  protected void connect() {
  	// Connecting starts unconnected, so the first show, move or resize attaches the listeners.
  	m_Connected = true;
    ListIterator i = m_Variables.listIterator();
    while(i.hasNext()) {
    	ValueInterface variable = (ValueInterface)i.next();
    	variable.addChangeListener(this);
    	// Changes made while hidden were not heard, so the component catches up now.
    	stateChanged(new ChangeEvent(variable));
    }
  }

  /**
   *  Disconnects the ValueInterfaces from the ApplicationComponent.
   */
  protected void disconnect() {
  	m_Connected = false;
    ListIterator i = m_Variables.listIterator();
    while(i.hasNext()) {
    	((ValueInterface)i.next()).removeChangeListener(this);
    }
  }

  /**
   * Diconnects the ValueInterface if the ApplicationComponent is hidden.
   * @param e the ComponentEvent
   */
  public void componentHidden(ComponentEvent e) {
  	// The flag makes hide idempotent; a second hide does not call removeChangeListener again.
  	if(m_Connected) {
 			m_Connected = false;
  		disconnect();
  	}
  }

  /**
   * Connects the ValueInterface if the ApplicationComponent is visible.
   * @param e the ComponentEvent
   */
  public void componentShown(ComponentEvent e) {
  	// Guarded so repeated shown events never register this connector twice on the same variable.
  	if(!m_Connected) {
 			m_Connected = true;
  		connect();
  	}
  }

  /**
   * Resizing or moving also counts as evidence the component is live, so these reconnect if a
   * shown event was missed.
   */
  public void componentResized(ComponentEvent e) {
  	if(!m_Connected) {
 			m_Connected = true;
  		connect();
  	}
  }

  public void componentMoved(ComponentEvent e) {
  	if(!m_Connected) {
 			m_Connected = true;
  		connect();
  	}
  }

  
}
