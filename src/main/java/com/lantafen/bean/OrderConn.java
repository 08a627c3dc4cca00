/*
 * Turns an order-list JSON reply into OrderMedel entries, mapping three shop types whose orders
 * use different field names onto one model. The top-level "shoptype" applies to every order in the
 * list, and each price is reformatted through DecimalFormat. Null or empty input, non-JSON text
 * and any exception while mapping give null. A flag other than "1" or an ordernum of 0 gives an
 * empty list.
 */
package com.lantafen.bean;

import com.lantafen.model.OrderMedel;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderConn {
	public ArrayList<OrderMedel> getOrderList (String str){
		ArrayList<OrderMedel> order=new ArrayList<OrderMedel>();
		JSONObject  get_jObj = null;
		if(!(str==null)&&!(str.equals(""))){
        try {  
         get_jObj = new JSONObject(str);   
       } 
        catch (Exception e){
        	return null;
        }
       try {  
           if(get_jObj.getString("flag").equals("1")){
        	   int ordernum= get_jObj.getInt("ordernum");
               int shoptype=get_jObj.getInt("shoptype");
        	   if(ordernum!=0){ 
        		   JSONArray orderlist=get_jObj.getJSONArray("orderlist");
        		   // The iteration count comes from ordernum, not from orderlist's length. If the
        		   // array is shorter, getJSONObject throws and the whole result becomes null,
        		   // discarding orders already built.
        		   for(int i=0;i<ordernum;i++){
        			   // DecimalFormat() uses the default locale's pattern, so a price of 1234.5
        			   // becomes "1,234.5" in an English locale, and at most three fraction digits
        			   // are kept.
        			   DecimalFormat df=new DecimalFormat();
        			   OrderMedel order_mol=new OrderMedel();
        			   JSONObject order_obj=orderlist.getJSONObject(i);
        			   // field names differ per shop type
        			   switch (shoptype) {
					case 0:
						order_mol.setShoptype(shoptype);
				    	order_mol.setDealid(order_obj.getString("order_id"));
				    	order_mol.setComm_num(order_obj.getString("item_num"));
				    	order_mol.setDeal_price(df.format(order_obj.getDouble("pay_price")));
				    	order_mol.setDeal_time(order_obj.getString("pay_time"));
				    	order_mol.setShopname(order_obj.getString("shop_title"));
				    	order_mol.setTitle(order_obj.getString("item_title"));	
				    	order_mol.setStatus(order_obj.getString("order_type"));
				    	order_mol.setUid(order_obj.getString("uid"));
				    	order_mol.setNum_iid(order_obj.getString("num_iid"));
				    	order.add(order_mol);	
						break;
					case 1:
						order_mol.setShoptype(shoptype);
				    	order_mol.setDealid(order_obj.getString("dealId"));
				    	order_mol.setComm_num(order_obj.getString("commNum"));
				    	order_mol.setDeal_price(df.format(order_obj.getDouble("careAmount")));
				    	order_mol.setDeal_time(order_obj.getString("chargeTime"));
				    	order_mol.setShopname(order_obj.getString("shopName"));
				    	order_mol.setTitle(order_obj.getString("commName"));
				    	order_mol.setStatus(order_obj.getString("bargainState"));
				    	// Raw bargainState is kept unless status is 0 or 1; the literal text
				    	// "null" in either skips the mapping.
				    	if(!order_obj.getString("bargainState").equalsIgnoreCase("null")
				    			&& !order_obj.getString("status").equalsIgnoreCase("null")) {
				    	// A status other than 0 or 1 leaves the raw bargainState as the status. A
				    	// status that is not an integer makes Integer.valueOf throw
				    	// NumberFormatException, which the outer catch turns into a null result.
				    	switch (Integer.valueOf(order_obj.getString("status"))) {				    	
				    	case 0:
				    		order_mol.setStatus("订单异常");
							break;
				    	case 1:
				    		order_mol.setStatus("交易成功");
							break;

				    	}}
				    	order.add(order_mol);	
						break;
					case 2:
						order_mol.setShoptype(shoptype);
				    	order_mol.setDealid(order_obj.getString("id"));
				    	order_mol.setComm_num(order_obj.getString("number"));
				    	order_mol.setDeal_price(df.format(order_obj.getDouble("price")));
				    	order_mol.setDeal_time(order_obj.getString("time"));
				    	order_mol.setShopname(order_obj.getString("mall"));
				    	order_mol.setTitle(order_obj.getString("item_title"));
				    	// Type 2 orders have no raw status to fall back on: a "null" status or a
				    	// code other than 0, 1 or 3 leaves the status unset.
				    	if(!order_obj.getString("status").equalsIgnoreCase("null")) {
				    	switch (Integer.valueOf(order_obj.getString("status"))) {				    	
				    	case 0:
				    		order_mol.setStatus("订单异常");
							break;
				    	case 1:
				    		order_mol.setStatus("交易成功");
							break;
				    	case 3:
				    		order_mol.setStatus("订单无效");
							break;
				    	}}
				    	order.add(order_mol);	
						break;

					// For an unknown shop type the loop still runs but adds nothing, so the result
					// is an empty list.
					default:
						break;
					}
				}
        		   return order;
            }
             else
            	 return order;
           }
           
           else
        	   return order;
          }  
        catch (Exception e) {   
        }	
		}
		else{
			return null;
		}
		// Reached only after the catch above has swallowed an exception.
		return null; 
	}
}
