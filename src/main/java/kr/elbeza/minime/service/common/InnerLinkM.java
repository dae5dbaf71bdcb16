package kr.elbeza.minime.service.common;

import android.net.Uri;

import java.util.HashMap;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/**
 * 내부 링크 (공지, 웹 페이지의 앱 링크), e.g. "pocketcolony://planet/showroom?p=1203": the link
 * ("planet/showroom") and its parameters.
 */
public class InnerLinkM extends ColonyBindResultModel {
    private static final long serialVersionUID = -8342167097430316720L;

    public String link;
    public HashMap<String, String> paramhash = new HashMap<String, String>();

    public InnerLinkM(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        link = (uri.getAuthority() == null ? "" : uri.getAuthority()) + path.replaceAll("/+$", "");
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames())
                paramhash.put(name, uri.getQueryParameter(name));
        }
    }

    /**
     * The link's number (its p parameter, a mid); defaultValue when it has none.
     */
    public int getDecryptedInt(int defaultValue) {
        try {
            return Integer.parseInt(paramhash.get("p"));
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
