/*
 * Part of the backend stand-in (see Backend): the coin area's services, answered as the app's callers read them.
 * Goods (table "goods"), exchanges that spend the users' "coins" and are kept as records (table "records"),
 * and the bound bank cards (table "bankcards"). Their seed is in seed-person.json (PersonServices loads it).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


class CoinServices {

    static void register(final Backend b) {
        // no params -> [{ARID, RNAME, AQB, ISMONEY, COUNT, ARPATH}]
        b.action("com.telnorix.teacher.aqb.QueryGoodsServices", p -> {
            JSONArray r = new JSONArray();
            r.addAll(b.table("goods"));
            return r;
        });
        // [pkey] -> [{USERNAME, CARDNUMBER, BANK}] when a card is bound, else []
        b.action("com.telnorix.teacher.aqb.QueryBankCard", p -> {
            JSONObject card = b.row("bankcards", "pkey", p.getString(0));
            JSONArray r = new JSONArray();
            if (card != null) {
                JSONObject o = (JSONObject) card.clone();
                o.remove("pkey");
                r.add(o);
            }
            return r;
        });
        // [{pkey, name, bank, cardnumber}] -> [1] when bound, [0] when a card is bound already or the number isn't digits
        b.action("com.telnorix.teacher.aqb.NewBankCardService", p -> {
            JSONObject in = p.getJSONObject(0);
            JSONArray r = new JSONArray();
            if (b.row("bankcards", "pkey", in.getString("pkey")) != null || !in.getString("cardnumber").matches("\\d{12,19}")) {
                r.add(0);
                return r;
            }
            JSONObject card = new JSONObject();
            card.put("pkey", in.getString("pkey"));
            card.put("USERNAME", in.getString("name"));
            card.put("CARDNUMBER", in.getString("cardnumber"));
            card.put("BANK", in.getString("bank"));
            b.table("bankcards").add(card);
            r.add(1);
            return r;
        });
        // [pkey] -> [1] when a card was unbound, else [0]
        b.action("com.telnorix.teacher.aqb.DeleteBankCard", p -> {
            JSONObject card = b.row("bankcards", "pkey", p.getString(0));
            JSONArray r = new JSONArray();
            r.add(card != null && b.table("bankcards").remove(card) ? 1 : 0);
            return r;
        });
        // [{userid: pkey, arid, count, total}] -> [-1] when the coins don't reach the goods' price x count,
        // else [the new balance]; the goods' exchanged COUNT goes up and a record (FLAG "1", applied) is kept.
        // No reply (a server error) for an unknown user or goods or a count below 1.
        b.action("com.telnorix.teacher.aqb.ExchangService", p -> {
            JSONObject in = p.getJSONObject(0);
            JSONObject user = b.row("users", "pkey", in.getString("userid"));
            JSONObject goods = b.row("goods", "ARID", in.getString("arid"));
            JSONArray r = new JSONArray();
            if (user == null || goods == null || in.getIntValue("count") < 1) {
                return null;
            }
            int count = in.getIntValue("count");
            int total = Integer.parseInt(goods.getString("AQB")) * count;
            int coins = Integer.parseInt(user.getString("coins"));
            if (coins < total) {
                r.add(-1);
                return r;
            }
            user.put("coins", String.valueOf(coins - total));
            goods.put("COUNT", String.valueOf(Integer.parseInt(goods.getString("COUNT")) + count));
            JSONObject record = new JSONObject();
            record.put("pkey", user.getString("pkey"));
            record.put("RNAME", goods.getString("RNAME"));
            record.put("CASHNUMBER", String.valueOf(count));
            record.put("USEAQB", String.valueOf(total));
            record.put("FLAG", "1");
            record.put("CASHDATETIME", Backend.now());
            b.table("records").add(0, record);
            r.add(coins - total);
            return r;
        });
        // [pkey] -> [{RNAME, CASHNUMBER, USEAQB, FLAG, CASHDATETIME}], newest first
        b.action("com.telnorix.teacher.aqb.QueryRecordService", p -> {
            JSONArray r = new JSONArray();
            for (JSONObject record : b.rows("records", "pkey", p.getString(0))) {
                JSONObject o = (JSONObject) record.clone();
                o.remove("pkey");
                r.add(o);
            }
            return r;
        });
    }
}
