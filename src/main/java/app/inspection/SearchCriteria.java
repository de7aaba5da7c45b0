/*
 * Holds five public string fields for one search criterion and has no behaviour.
 */
package app.inspection;

public final class SearchCriteria {
	public String guid;
	public String value;
	public String label;
	public String status;
	public String category;

	public SearchCriteria() {
	}

}
