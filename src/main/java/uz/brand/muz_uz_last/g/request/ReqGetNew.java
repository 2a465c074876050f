/*
 * Request for new songs; fields join in name order, e.g. new/10.
 */
package uz.brand.muz_uz_last.g.request;

public class ReqGetNew {
	public String a_list = "new/";
	public int w_amount;
}
