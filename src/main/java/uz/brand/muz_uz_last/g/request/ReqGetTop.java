/*
 * Request for top songs; fields join in name order, e.g. top/10.
 */
package uz.brand.muz_uz_last.g.request;

public class ReqGetTop {
	public String a_list = "top/";
	public int w_amount;
}
