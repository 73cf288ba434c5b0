/*
 * Holds a subcategory name, its categoryId and a hot marker string.
 */
package com.midanor.caishichang.data;

/**
 * 食品的子分类实体
 * 
 */

public class ClassGoodsBean {

    /**
     * Defaults to an empty string rather than null, so getIsHot returns "" until set;
     * GoodsBrowseBean's isHot defaults to "0" instead.
     */
    private String isHot="";
	private String subClassName;
	private String categoryId;
	
	public ClassGoodsBean() {
		super();
	}


	public ClassGoodsBean(String subClassName) {
		super();
		this.subClassName = subClassName;
	}

	public String getIsHot() {
		return isHot;
	}

	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}


	public String getCategoryId() {
		return categoryId;
	}

	public String getSubClassName() {
		return subClassName;
	}

	public void setSubClassName(String subClassName) {
		this.subClassName = subClassName;
	}
	
}
