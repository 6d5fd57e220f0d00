/*
 * Holder for one selectable option: display label, id and selection flag.
 */
package jun.tools.ui;

public class MySimplyOptionItem {
	public String label;
	public String id;
	
	public boolean isSelected;
}
