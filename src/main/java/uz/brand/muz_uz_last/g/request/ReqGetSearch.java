/*
 * Search request; API joins its fields by name: search/, amount, query.
 */
package uz.brand.muz_uz_last.g.request;

public class ReqGetSearch {
	public String a_list = "search/";
	public int y_amount;
	public String z_q;
}
