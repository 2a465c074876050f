/*
 * Request for recommendations; fields join in name order, e.g. recommend/10.
 */
package uz.brand.muz_uz_last.g.request;

public class ReqReqom {
	public String a_list = "recommend/";
	public int w_amount;
}
