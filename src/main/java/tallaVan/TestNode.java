/*
 * Orders string-holding nodes lexicographically through String.compareTo; lessthan assumes its
 * argument is a TestNode.
 */
package tallaVan;

class TestNode implements Ordered
{
	private String value;
	public TestNode(String _value)
	{
		value = _value;
	}	
	public boolean lessthan(Ordered v)
	{
		if(value.compareTo(((TestNode)v).value) < 0)
			return true;
		return false;
	}
	public String toString()
	{
		return value;
	}
}
