/*
 * Holds the display data for one goods listing: image URL, title, price and its prefix, postage,
 * distance and post, plus an int quantity counter, a hot marker, an int id, danwei and goods_type.
 * The listed string fields default to empty strings, so their getters return "" instead of null
 * until overwritten, while danwei and goods_type stay null until set.
 */
package com.midanor.caishichang.data;

public class GoodsBrowseBean {
	
	/**
	 * 商品图片链接地址
	 */
	private String goodsImgUrl="";
	/**
	 * 产品名称
	 */
	private String goodsTitle="";
	/**
	 * 商品价格
	 */
	private String goodsPrice="";
	/**
	 * 价格前置符
	 */
	private String goodsPrePrice="";
	/**
	 * 产品的邮费信息
	 */
	private String postage="";
	/**
	 * 最近的点，与当前位置距离
	 */
	private String distance="";
	/**
	 * 产品销售数量
	 */
	private String post="";
	/**
	 * 每个产品，会对应一个number，用于增加用户希望购买的商品数量
	 */
	private int xiaonian=0;
	
	/**
	 *区分热卖
	 */
	
	private String isHot="0";
	/**
	 * 产品ID
	 */
	private int id;
	/**
	 * 商品单位
	 */
	private String danwei;
	/**
	 * 商品标签
	 */
	private String goods_type;
	/**
	 * Overwrites the seven string defaults with the arguments, so passing null here makes those
	 * getters return null. xiaonian stays 0, isHot stays "0", id stays 0, and danwei and
	 * goods_type stay null.
	 */
	public GoodsBrowseBean(String goodsImgUrl, String goodsTitle,
			String goodsPrice, String goodsPrePrice, String postage,
			String distance, String post)
	{
		super();
		this.goodsImgUrl = goodsImgUrl;
		this.goodsTitle = goodsTitle;
		this.goodsPrice = goodsPrice;
		this.goodsPrePrice = goodsPrePrice;
		this.postage = postage;
		this.distance = distance;
		this.post = post;
	}
	/**
	 * id is an int defaulting to 0, unlike the String ids in the other beans, so an unset id
	 * cannot be told apart from a real id of 0.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	public String getGoodsImgUrl()
	{
		return goodsImgUrl;
	}
	public void setGoodsImgUrl(String goodsImgUrl)
	{
		this.goodsImgUrl = goodsImgUrl;
	}
	public String getGoodsTitle()
	{
		return goodsTitle;
	}
	public void setGoodsTitle(String goodsTitle)
	{
		this.goodsTitle = goodsTitle;
	}
	public String getGoodsPrice()
	{
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice)
	{
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsPrePrice()
	{
		return goodsPrePrice;
	}
	public void setGoodsPrePrice(String goodsPrePrice)
	{
		this.goodsPrePrice = goodsPrePrice;
	}
	public String getPostage()
	{
		return postage;
	}
	public void setPostage(String postage)
	{
		this.postage = postage;
	}
	public String getDistance()
	{
		return distance;
	}
	public void setDistance(String distance)
	{
		this.distance = distance;
	}
	public String getPost()
	{
		return post;
	}
	public void setPost(String post)
	{
		this.post = post;
	}
	public int getXiaonian()
	{
		return xiaonian;
	}
	/**
	 * Stores any int, including 0 or negatives; no bounds are enforced here, so callers adjusting
	 * the count keep it in range themselves.
	 */
	public void setXiaonian(int xiaonian)
	{
		this.xiaonian = xiaonian;
	}
	
	
	public String getIsHot() {
		return isHot;
	}
	/**
	 * isHot starts as "0" rather than empty, so code comparing against "0" sees the default until
	 * a value is set.
	 */
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
	
	public String getDanwei() {
		return danwei;
	}
	public void setDanwei(String danwei) {
		this.danwei = danwei;
	}
	public String getGoods_type() {
		return goods_type;
	}
	public void setGoods_type(String goods_type) {
		this.goods_type = goods_type;
	}
	
}
