/*
 * Holds one order as shown to the buyer: order id, shop name and shopId, state text, item count,
 * total price string and its GoodItemBean entries, plus ddno, express_id and a list of express
 * strings. Because it implements Serializable, every non-static field's runtime type, including
 * GoodItemBean and whatever List is passed in, must itself be serializable, or writing an instance
 * throws NotSerializableException.
 */
package com.midanor.caishichang.data;

import com.midanor.caishichang.model.GoodItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyOrderGoodsBean implements Serializable {
	/**
	 * Fixed so serialized orders stay readable across recompiles while the fields stay compatible.
	 */
	private static final long serialVersionUID = -8784263724817353582L;
	
	/**
	 * Five state labels; being static, the array is not part of the serialized form.
	 */
	private final static String[] ORDER_STATE={"全部","待付款","待发货","待收货","待评价"};
	
	/**
	 * 订单ID
	 */
	private String orderId;
	/**
	 * 对应店铺名
	 */
	private String myOrderShopName;
	/**
	 * 订单状态
	 */
	private String myOrderState;
	/**
	 * 产品数量
	 */
	private int num;
	/**
	 * 交易总价
	 */
	private String totalPrice;
	
	/**
	 * 商品对象列表
	 */
	private List<GoodItemBean> mGoodsList;
	
	private String ddno;
	
	
	private String express_id;
	
	private ArrayList<String> express_list;
	

	private String shopId;
	
	
	public String getMyOrderShopName() {
		return myOrderShopName;
	}

	public MyOrderGoodsBean()
	{
		super();
	}

	/**
	 * Stores the list reference as passed, without copying, so later changes to the caller's list
	 * show up in this order; ddno, express_id, express_list and shopId stay null.
	 */
	public MyOrderGoodsBean(String orderId,String myOrderShopName,
			String myOrderState, int num, String totalPrice, List<GoodItemBean> mGoodsList) {
		super();
		this.orderId=orderId;
		this.myOrderShopName = myOrderShopName;
		this.myOrderState = myOrderState;
		this.num = num;
		this.totalPrice = totalPrice;
		this.mGoodsList = mGoodsList;
	}
	
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	
	public String getShopId() {
		return shopId;
	}
	
	public void setMyOrderShopName(String myOrderShopName) {
		this.myOrderShopName = myOrderShopName;
	}

	public String getMyOrderState()
	{
		return myOrderState;
	}

	public void setMyOrderState(String myOrderState)
	{
		this.myOrderState = myOrderState;
	}

	public int getNum()
	{
		return num;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public String getTotalPrice()
	{
		return totalPrice;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setTotalPrice(String totalPrice)
	{
		this.totalPrice = totalPrice;
	}

	public List<GoodItemBean> getmGoodsList() {
		return mGoodsList;
	}

	/**
	 * The same sharing applies here: the bean keeps the caller's list, and getmGoodsList returns
	 * that same reference.
	 */
	public void setmGoodsList(List<GoodItemBean> mGoodsList) {
		this.mGoodsList = mGoodsList;
	}

	public String getDdno() {
		return ddno;
	}

	public void setDdno(String ddno) {
		this.ddno = ddno;
	}

	public String getExpress_id() {
		return express_id;
	}

	public void setExpress_id(String express_id) {
		this.express_id = express_id;
	}

	public ArrayList<String> getExpress_list() {
		return express_list;
	}

	public void setExpress_list(ArrayList<String> express_list) {
		this.express_list = express_list;
	}

	

}
