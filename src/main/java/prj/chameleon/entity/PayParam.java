/*
 * Order details that a game passes to SingleSDK.buy. This plain bean's fields describe the
 * product, the amount and the buying role.
 */
package prj.chameleon.entity;

public class PayParam {
    /**
     * The game's own order id; the pay page sends it back as gameOrder.
     */
    private String orderId;
    private String serverId;
    /** Amount in fen. */
    private int realPayMoney;
    /**
     * Quantity of the product. It is kept apart from realPayMoney, which is the total charged.
     */
    private int productCount;
    private String productName;
    /**
     * Free text for the purchase; the tests pass the count joined to the product name.
     */
    private String payInfo;
    private String roleName;
    /**
     * Together with serverId, this ties the order to one role on one server.
     */
    private String roleId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getRealPayMoney() {
        return realPayMoney;
    }

    public void setRealPayMoney(int realPayMoney) {
        this.realPayMoney = realPayMoney;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
