package app.ui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel module's rows: a header entry, then the channels of the module data.
 */
public class ChannelContent {
    public static class ChannelEntry {
        public Long id;
        public String title;
        public String subtitle;
        public boolean header;
        public List<String> imageUrls;
    }

    public static List<ChannelEntry> load(JSONObject module) {
        List<ChannelEntry> entries = new ArrayList<>();
        ChannelEntry header = new ChannelEntry();
        header.header = true;
        entries.add(header);
        JSONArray channels = module.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject data = channels.optJSONObject(i);
            ChannelEntry entry = new ChannelEntry();
            entry.id = data.optLong("id");
            entry.title = data.optString("title");
            entry.subtitle = data.optString("subtitle", null);
            entry.imageUrls = new ArrayList<>();
            JSONArray images = data.optJSONArray("images");
            for (int n = 0; images != null && n < images.length(); n++) {
                entry.imageUrls.add(images.optString(n));
            }
            entries.add(entry);
        }
        return entries;
    }
}
