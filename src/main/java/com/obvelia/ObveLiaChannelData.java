/*
 * Holds one named channel URL and an optional list of child channels. The list is created on the
 * first addChildChannel call, which builds each child from a name and URL; until then the count is
 * 0 and every child lookup returns null.
 */
package com.obvelia;

import java.util.ArrayList;

public class ObveLiaChannelData {

    private String channelName;
    private String channelUrl;

    /**
     * Null until the first child is added; the count and lookup methods treat null as empty.
     */
    private ArrayList<ObveLiaChannelData> childChannels = null;

    public ObveLiaChannelData() {
    }
    public ObveLiaChannelData(String channelName, String channelUrl) {
        this.channelName = channelName;
        this.channelUrl = channelUrl;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelUrl() {
        return channelUrl;
    }

    public void setChannelUrl(String channelUrl) {
        this.channelUrl = channelUrl;
    }

    /**
     * Appends a new child in call order; duplicates are kept as separate entries.
     */
    public void addChildChannel(String channelName, String channelUrl )
    {
        if (childChannels == null)
            childChannels = new ArrayList<ObveLiaChannelData>();
        if (childChannels != null)
        {
            ObveLiaChannelData channelData = new ObveLiaChannelData(channelName, channelUrl);
            if (channelData != null)
                childChannels.add(channelData);
        }
    }

    public int getChildChannelCount()
    {
        int nCount = 0;
        if (childChannels != null && childChannels.size() > 0)
        {
            nCount = childChannels.size();
        }

        return nCount;
    }


    /**
     * Returns null for any index outside 0 to count minus one instead of throwing.
     */
    public ObveLiaChannelData getChildChannelData(int nIndex)
    {
        ObveLiaChannelData channelData = null;
        if (childChannels != null && nIndex >= 0 && nIndex < childChannels.size())
            channelData = childChannels.get(nIndex);

        return channelData;
    }
}
