/*
 * Keeps a ranked list of named expression entries and stores it as JSON in app preferences.
 * getHistory decodes the stored list with Gson when needed. recordUsage raises an entry's count,
 * re-sorts the list and writes all of it back. buildPages copies entries from the front of the
 * list into fixed-size pages of items.
 */
package easemob.ext.cache;

import app.prefs.PrefsHelper;

import com.ralvodor.bean.Bean;
import com.ralvodor.bean.ExpressionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ExpressionHistory {
    private static ExpressionHistory instance;
    public static String HISTORY_KEY = "expression_history";
    private List<Bean> history;

    private ExpressionHistory() {
        getHistory();
    }

    public static ExpressionHistory getInstance() {
        return instance != null ? instance : new ExpressionHistory();
    }

    public List<Bean> getHistory() {
        // An empty list in memory also triggers a reload, so it is replaced by whatever is stored.
        if (history == null || history.size() == 0) {
            String json = PrefsHelper.getString(HISTORY_KEY, "");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            try {
                // A malformed string throws and is only logged. An empty string makes Gson return
                // null, and the check below turns null into an empty list.
                history = gson.fromJson(json, new com.google.gson.reflect.TypeToken<ArrayList<Bean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (history == null) {
                history = new ArrayList<Bean>();
            }
        }
        return history;
    }

    // At most 14 entries, grouped into pages of 7.
    public ArrayList<ExpressionBean> buildPages() {
        ArrayList<ExpressionBean> result = new ArrayList<ExpressionBean>();
        ExpressionBean bean = null;
        for (int i = 0; i < getHistory().size(); i++) {
            if (i < 14) {
                // Each seventh index starts a new page: with 10 entries, indices 0–6 fill page one
                // and 7–9 fill page two.
                if (i % 7 == 0) {
                    bean = new ExpressionBean();
                    bean.items = new ArrayList<ExpressionBean.Item>();
                    result.add(bean);
                }
                ExpressionBean.Item item = new ExpressionBean.Item();
                item.itemname = getHistory().get(i).name;
                bean.items.add(item);
            }
        }
        return result;
    }

    public void recordUsage(String name) {
        if (history == null) {
            history = new ArrayList<Bean>();
        }

        Bean found = null;
        Iterator<Bean> iterator = history.iterator();
        while (iterator.hasNext()) {
            Bean bean = iterator.next();
            // Names must match exactly, and null entries or entries without a name are skipped.
            if (bean != null && bean.name != null && bean.name.equals(name)) {
                found = bean;
                break;
            }
        }

        if (found == null) {
            found = new Bean();
            history.add(found);
        }
        found.name = name;
        found.count++;

        // The order comes from Bean's own compareTo and is applied after the count change, so the
        // stored order includes that change.
        Collections.sort(history);

        String json = new com.google.gson.Gson().toJson(history);
        PrefsHelper.putStringSync(HISTORY_KEY, json);
    }
}
