/*
 * Describes one purchasable item: its game id, store SKU, managed flag and a price that is filled
 * in later.
 */
package com.pelleto.core.InAppManager;

public class InApp {
	private String mSkuGame;
	private String mSkuMarket;
	private String mPrice;
	private boolean mManaged;
		
	public InApp(String skuGame, String sku, boolean managed) {
		mSkuGame = skuGame;
		// The store SKU is kept lowercase, and the price stays null until setPrice is called.
		mSkuMarket = sku.toLowerCase();
		mManaged = managed;
	}
	
	public boolean getIsManaged(){
		return mManaged;
	}
		
	public String getSkuMarket() {
		return mSkuMarket;
	}
	
	public String getSkuGame() {
		return mSkuGame;
	}

	public String getPrice() {
		return mPrice;
	}
	public void setPrice(String price){
		mPrice = price;
	}
}
