/*
 * Part of the backend stand-in (see BackendServer): the request paths of the media-money part's
 * jobs. The wallet (balance in fen, recharge products, orders and the paid ones as records) and
 * the school fees an H5 page asks to pay, kept in memory. An order is paid only when the payment
 * channel reports it (the Alipay stand-in calls /alipay_notify when a test has made it pay, as
 * Alipay's server notifies the merchant) or when the balance pays a fee; otherwise it stays unpaid.
 */
package com.ralvodor.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MediaMoneyRoutes {

    static class Product {
        String identity, name;
        int price;

        Product(String identity, String name, int price) {
            this.identity = identity;
            this.name = name;
            this.price = price;
        }
    }

    static class Order {
        long orderNo;
        String productIdentity, feeItem;
        int totalAmount, payWay;
        long payTime;
        boolean paid;
    }

    static class Fee {
        String itemId, name;
        int amount;
        boolean paid;
    }

    static final List<Product> products = new ArrayList<>();
    static final Map<Long, Order> orders = new LinkedHashMap<>();
    static final Map<String, Fee> fees = new LinkedHashMap<>();
    static int balance;
    static long nextOrderNo;

    static synchronized void seed() {
        products.clear();
        orders.clear();
        fees.clear();
        balance = 0;
        nextOrderNo = 202612140001L;
        products.add(new Product("recharge_6", "6元", 600));
        products.add(new Product("recharge_30", "30元", 3000));
        products.add(new Product("recharge_68", "68元", 6800));
        Fee f = new Fee();
        f.itemId = "fee-3001-spring";
        f.name = "大一班春季学费";
        f.amount = 300000;
        fees.put(f.itemId, f);
    }

    static void register(BackendServer server) {
        seed();

        // J85: the wallet
        server.route("/bm_api_wallet_getPayment", r -> new BackendServer.Top(new JSONObject().put("payments", new JSONArray()
                .put(new JSONObject().put("payCode", 1).put("name", "支付宝").put("desc", "支付宝安全支付"))
                .put(new JSONObject().put("payCode", 2).put("name", "微信支付").put("desc", "微信安全支付")))));
        server.route("/bm_api_wallet_product_list", r -> {
            JSONArray list = new JSONArray();
            int seq = 0;
            synchronized (MediaMoneyRoutes.class) {
                for (Product p : products) {
                    list.put(new JSONObject().put("productId", ++seq).put("productName", p.name)
                            .put("productIdentity", p.identity).put("price", p.price).put("seq", seq).put("onlineStatus", 1));
                }
                return new BackendServer.Top(new JSONObject().put("balance", balance).put("productList", list)
                        .put("instructionList", new JSONArray().put("余额可用于购买园所服务").put("充值金额不可提现")));
            }
        });
        server.route("/bm_api_wallet_createOrder", r -> {
            synchronized (MediaMoneyRoutes.class) {
                Product p = product(r.param("productIdentity"));
                int count = Math.max(1, PeopleRoutes.intParam(r, "count", 1));
                Order o = new Order();
                o.orderNo = nextOrderNo++;
                o.productIdentity = p.identity;
                o.totalAmount = p.price * count;
                orders.put(o.orderNo, o);
                return new BackendServer.Top(new JSONObject().put("orderNo", o.orderNo));
            }
        });
        server.route("/bm_api_wallet_pay", r -> {
            Order o = order(r.param("orderNo"));
            int payCode = PeopleRoutes.intParam(r, "payCode", 0);
            return new BackendServer.Top(new JSONObject().put("payParam", payParam(o, payCode).toString()));
        });
        server.route("/bm_api_wallet_list_buy_record", r -> {
            int page = Math.max(1, PeopleRoutes.intParam(r, "pageNo", 1));
            int size = Math.max(1, PeopleRoutes.intParam(r, "pageSize", 20));
            List<Order> paid = new ArrayList<>();
            synchronized (MediaMoneyRoutes.class) {
                for (Order o : orders.values()) {
                    if (o.paid && o.feeItem == null) {
                        paid.add(0, o);
                    }
                }
            }
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(paid.size(), page * size); i++) {
                Order o = paid.get(i);
                list.put(new JSONObject().put("orderNo", o.orderNo).put("payWay", o.payWay)
                        .put("payTime", o.payTime).put("totalAmount", o.totalAmount));
            }
            return new BackendServer.Top(new JSONObject().put("orders", list));
        });
        // what Alipay's server sends the merchant once a buyer has paid
        server.route("/alipay_notify", r -> {
            if (!"TRADE_SUCCESS".equals(r.param("trade_status"))) {
                throw new BackendServer.Failure(1, "not paid");
            }
            paid(order(r.param("out_trade_no")), 1);
            return null;
        });

        // J86: school fees asked for by an H5 page
        server.route("/payment_app_getAvailablePayments", r -> new JSONArray()
                .put(new JSONObject().put("payCode", 1).put("payName", "支付宝").put("logo", ""))
                .put(new JSONObject().put("payCode", 2).put("payName", "微信支付").put("logo", ""))
                .put(new JSONObject().put("payCode", 11).put("payName", "余额支付").put("logo", "")));
        server.route("/payment_app_payForFees", r -> {
            int payCode = PeopleRoutes.intParam(r, "payCode", 0);
            String itemId;
            try {
                itemId = new JSONObject(r.param("data", "{}")).optString("itemId");
            } catch (Exception e) {
                throw new BackendServer.Failure(101, "订单信息有误");
            }
            synchronized (MediaMoneyRoutes.class) {
                Fee fee = fees.get(itemId);
                if (fee == null) {
                    throw new BackendServer.Failure(101, "缴费项目不存在");
                }
                if (fee.paid) {
                    throw new BackendServer.Failure(20, "该费用已缴清");
                }
                Order o = new Order();
                o.orderNo = nextOrderNo++;
                o.feeItem = fee.itemId;
                o.totalAmount = fee.amount;
                orders.put(o.orderNo, o);
                if (payCode == 11) {
                    return new JSONObject().put("url", "balance:" + o.orderNo);
                }
                return payParam(o, payCode);
            }
        });
        // balance payment of a fee order ("balance:<orderNo>")
        server.route("/bm_api_wallet_confirmPayment", r -> {
            String url = r.param("url", "");
            if (!url.startsWith("balance:")) {
                throw new BackendServer.Failure(1, "支付信息有误");
            }
            synchronized (MediaMoneyRoutes.class) {
                Order o = order(url.substring("balance:".length()));
                if (balance < o.totalAmount) {
                    throw new BackendServer.Failure(2, "余额不足");
                }
                balance -= o.totalAmount;
                paid(o, 11);
            }
            return null;
        });
    }

    /** What the app hands the pay channel: an Alipay order string, WeChat's prepay fields, or an H5 pay page. */
    static JSONObject payParam(Order o, int payCode) throws Exception {
        switch (payCode) {
            case 1:
                return new JSONObject().put("url", "partner=\"2088000000000000\"&out_trade_no=\"" + o.orderNo + "\"&subject=\"充值\""
                        + "&total_fee=\"" + String.format(java.util.Locale.US, "%.2f", o.totalAmount / 100.0) + "\""
                        + "&notify_url=\"http://127.0.0.1:" + BackendServer.PORT + "/alipay_notify\"&sign_type=\"RSA\"&sign=\"stand-in\"");
            case 2:
                return new JSONObject().put("appid", "wx-stand-in").put("partnerid", "1900000000").put("prepayid", "wx" + o.orderNo)
                        .put("noncestr", Long.toHexString(o.orderNo)).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("packageValue", "Sign=WXPay").put("sign", "stand-in");
            case 3:
            case 4:
            case 5:
                return new JSONObject().put("url", "http://127.0.0.1:" + BackendServer.PORT + "/h5pay?orderNo=" + o.orderNo + "&payCode=" + payCode);
            default:
                throw new BackendServer.Failure(101, "不支持的支付方式");
        }
    }

    static synchronized void paid(Order o, int payWay) {
        if (o.paid) {
            return;
        }
        o.paid = true;
        o.payWay = payWay;
        o.payTime = System.currentTimeMillis();
        if (o.feeItem != null) {
            fees.get(o.feeItem).paid = true;
        } else {
            balance += o.totalAmount;
        }
    }

    static Product product(String identity) throws BackendServer.Failure {
        for (Product p : products) {
            if (p.identity.equals(identity)) {
                return p;
            }
        }
        throw new BackendServer.Failure(1, "商品不存在");
    }

    static Order order(String orderNo) throws BackendServer.Failure {
        Order o = null;
        try {
            o = orders.get(Long.parseLong(orderNo.trim()));
        } catch (Exception ignored) {
        }
        if (o == null) {
            throw new BackendServer.Failure(1, "订单不存在");
        }
        return o;
    }
}
