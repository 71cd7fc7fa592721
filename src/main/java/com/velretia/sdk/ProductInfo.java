package com.velretia.sdk;

/**
 * What a game buys: sent with the order as product_id, product_name, price ("6.00"), server_id,
 * role_id and extra.
 */
public class ProductInfo {
    public String productId;
    public String productName;
    public String price;
    public String serverId;
    public String roleId;
    public String extra;
}
