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

/**
 * Serves the wallet, the school-fee payment and the live-programme routes from static in-memory
 * state that seed resets and register fills before adding the routes. Most reads and writes of
 * that state hold the class lock. An order becomes paid only through paid: /alipay_notify calls it
 * with a pay way of 1 when the trade status is TRADE_SUCCESS, and /bm_api_wallet_confirmPayment
 * calls it with 11 after taking the amount from the balance. A paid recharge order adds its amount
 * to the balance, while a paid fee order marks its fee paid instead. Programmes live in their own
 * map, and their view count, flowers and comments build up as viewers call the live routes.
 */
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

    static class Programme {
        int id, tvId, status = 1, pv, flowers;
        String name, kindergartenId, classIds, orientation, type;
        final List<JSONObject> comments = new ArrayList<>();
    }

    static final Map<Integer, Programme> programmes = new LinkedHashMap<>();
    static int nextProgramme;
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
        programmes.clear();
        nextProgramme = 7000;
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
        registerLive(server);

        // The wallet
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

        // School fees asked for by an H5 page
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

    static void registerLive(BackendServer server) {
        // A teacher creates a programme, pushes to it and closes it
        server.route("/api_teacher_tv_list", r -> {
            Seed.Kindergarten k = Seed.kindergartens.get(0);
            return new JSONObject().put("tvs", new JSONArray().put(new JSONObject().put("name", k.name + "直播间").put("tvId", 1).put("tvType", 2)));
        });
        BackendServer.Handler add = r -> {
            String name = r.param("name", "");
            if (name.trim().isEmpty()) {
                throw new BackendServer.Failure(1, "请输入直播标题");
            }
            synchronized (MediaMoneyRoutes.class) {
                Programme p = new Programme();
                p.id = ++nextProgramme;
                p.name = name;
                p.tvId = PeopleRoutes.intParam(r, "tvId", 0);
                p.kindergartenId = r.param("kindergartenId", String.valueOf(Seed.kindergartens.get(0).id));
                p.classIds = r.param("classIds", "");
                p.orientation = "2".equals(r.param("orientation")) ? "portrait" : "landscape";
                p.type = p.tvId > 0 ? "jiayuankankan" : "richang";
                programmes.put(p.id, p);
                return programmeJson(p);
            }
        };
        server.route("/api_teacher_plus_live_programme_add", add);
        server.route("/api_teacher_tv_programme_add", add);
        server.route("/api_teacher_tv_programme_push_param", r -> programmeJson(programme(r)));
        server.route("/api_teacher_plus_live_status", r -> new JSONObject().put("isEnd", programme(r).status != 1));
        BackendServer.Handler close = r -> {
            Programme p = programme(r);
            synchronized (MediaMoneyRoutes.class) {
                p.status = 3;
                if ("1".equals(r.param("isDelete"))) {
                    programmes.remove(p.id);
                }
            }
            return new JSONObject().put("programmeId", String.valueOf(p.id)).put("favourCount", p.flowers).put("pv", p.pv)
                    .put("commentCount", p.comments.size()).put("picUrl", "").put("shareUrl", shareUrl(p))
                    .put("shareTitle", p.name).put("shareContent", p.name + "的直播回放");
        };
        server.route("/api_teacher_plus_live_close", close);
        server.route("/api_teacher_tv_programme_live_close", close);

        // A viewer watches a programme, sees the viewers and comments, comments or sends flowers
        server.route("/api_plus_live_detail", r -> {
            Programme p = programme(r);
            synchronized (MediaMoneyRoutes.class) {
                p.pv++;
            }
            Seed.Teacher t = Seed.teachers.get(0);
            return new JSONObject().put("shareUrl", shareUrl(p)).put("programme", new JSONObject().put("id", p.id)
                    .put("status", p.status).put("name", p.name).put("picUrl", "").put("avatar", t.photo)
                    .put("playUrl", "rtmp://127.0.0.1:1935/live/" + p.id).put("shareUrl", shareUrl(p))
                    .put("createMemberName", t.name).put("kname", Seed.kindergartens.get(0).name));
        });
        server.route("/api_plus_live_realtime_data", r -> {
            Programme p = programme(r);
            long last = PeopleRoutes.intParam(r, "lastCommentId", 0);
            int size = Math.max(1, PeopleRoutes.intParam(r, "pageSize", 20));
            JSONArray list = new JSONArray();
            synchronized (MediaMoneyRoutes.class) {
                for (JSONObject c : p.comments) {
                    if (c.getInt("id") > last && list.length() < size) {
                        list.put(c);
                    }
                }
            }
            return new JSONObject().put("playCount", p.pv).put("comments", list);
        });
        server.route("/api_plus_live_comment_add", r -> {
            Programme p = programme(r);
            boolean flower = "1".equals(r.param("isFlower"));
            String content = r.param("content", "");
            if (!flower && content.trim().isEmpty()) {
                throw new BackendServer.Failure(1, "评论内容不能为空");
            }
            Seed.Teacher t = Seed.teacher(r);
            synchronized (MediaMoneyRoutes.class) {
                if (flower) {
                    p.flowers++;
                }
                p.comments.add(new JSONObject().put("id", p.comments.size() + 1).put("memberId", Integer.parseInt(t.uid))
                        .put("nick", t.name).put("avatar", t.photo).put("content", content).put("isFlower", flower));
            }
            return null;
        });
    }

    static JSONObject programmeJson(Programme p) throws Exception {
        Seed.Kindergarten k = Seed.kindergartens.get(0);
        return new JSONObject().put("programmeId", String.valueOf(p.id)).put("rtmpPushUrl", "rtmp://127.0.0.1:1935/live/" + p.id)
                .put("name", p.name).put("channelName", p.name).put("kindergartenId", p.kindergartenId).put("kindergartenName", k.name)
                .put("classIds", p.classIds).put("shareUrl", shareUrl(p)).put("pv", p.pv).put("commentCount", p.comments.size())
                .put("resolution", 1).put("liveSwitch", 1).put("liveStreamType", p.type).put("orientationType", p.orientation)
                // the push SDK of the kindergarten's live entrance: 1 (Qiniu), the app's default, which
                // teacher_layer_data's plusLive leaves in place
                .put("liveSdk", 1);
    }

    static String shareUrl(Programme p) {
        return "http://www.applink.example/plus/live/share?programmeId=" + p.id + "&livestreaming=" + (p.status == 1 ? 1 : 0)
                + "&orientation=" + ("portrait".equals(p.orientation) ? 2 : 1);
    }

    static Programme programme(BackendServer.Request r) throws BackendServer.Failure {
        Programme p = programmes.get(PeopleRoutes.intParam(r, "programmeId", 0));
        if (p == null) {
            throw new BackendServer.Failure(404, "直播不存在");
        }
        return p;
    }

    /** What the app hands the pay channel: an Alipay order string, WeChat's prepay fields, or an H5 pay page. */
    static JSONObject payParam(Order o, int payCode) throws Exception {
        switch (payCode) {
            case 1:
                // A real Alipay app-pay order string is signed with the merchant's RSA private key
                // and carries the merchant's own partner id. Here the partner id and the sign are
                // fixed values, so the string holds only the order number, the amount in yuan and
                // the notify path back to this server. The amount is the order's fen divided by
                // 100, so the 300000 fee gives 3000.00.
                return new JSONObject().put("url", "partner=\"2088000000000000\"&out_trade_no=\"" + o.orderNo + "\"&subject=\"充值\""
                        + "&total_fee=\"" + String.format(java.util.Locale.US, "%.2f", o.totalAmount / 100.0) + "\""
                        + "&notify_url=\"http://127.0.0.1:" + BackendServer.PORT + "/alipay_notify\"&sign_type=\"RSA\"&sign=\"stand-in\"");
            case 2:
                // In WeChat Pay, the prepayid comes back from its unified-order call and the
                // fields are signed by the merchant. Here the prepayid is "wx" followed by the
                // order number, and the appid and sign are fixed values. The noncestr is the order
                // number written in hex.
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
