/*
 * Holds a food item's image, type name and id as strings, all set through its single constructor.
 */
package com.midanor.caishichang.data;

/**
 * 食品的实体
 * 
 */

public class FoodBean {

	private String foodImage;// 食品图片
	private String foodTypeName;// 食品类型
	private String foodId;

	/**
	 * Arguments go in the order image, type name, id; all three are Strings, so a swapped order
	 * compiles silently.
	 */
	public FoodBean(String foodImage, String foodTypeName, String foodId) {
		super();
		this.foodImage = foodImage;
		this.foodTypeName = foodTypeName;
		this.foodId = foodId;
	}

	public String getFoodImage() {
		return foodImage;
	}

	public void setFoodImage(String foodImage) {
		this.foodImage = foodImage;
	}

	public String getFoodTypeName() {
		return foodTypeName;
	}

	public void setFoodTypeName(String foodTypeName) {
		this.foodTypeName = foodTypeName;
	}


	public String getFoodId() {
		return foodId;
	}

	public void setFoodId(String foodId) {
		this.foodId = foodId;
	}

}
