package com.dorvivia.wmpt.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.cloud.CloudItem;
import com.amap.api.services.cloud.CloudItemDetail;
import com.amap.api.services.cloud.CloudResult;
import com.amap.api.services.cloud.CloudSearch;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.util.List;

/**
 * 高德定位 + 云图检索: locates the device once, then looks up the schools around it in the
 * schools' cloud table. The AMap SDKs deliver both results on the main thread.
 */
public class AmapUtils {

    /**
     * The same table is used by the area search and the detail search, so both must name it.
     */
    private static final String TABLE_ID = "YOUR_AMAP_TABLE_ID";
    /** Search radius around the fix, in meters. */
    private static final int RADIUS = 5000;

    /**
     * Returns a client that is not started yet. After a fix the schools found are reported with
     * onSearched, then the detail of the nearest one with onDetailAsyn (null when none was found
     * or the detail failed). Without a fix, or when the search fails, nothing is reported.
     */
    public static AMapLocationClient getClient(final Context context, final OnSearchListener listener) {
        // The context is also captured by the listener and later passed to search.
        AMapLocationClient client = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix, then the client stops, so each start gives at most one search.
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A null location or any nonzero error code ends here, and no listener method is
                // called.
                if (location != null && location.getErrorCode() == 0) {
                    search(context, new LatLonPoint(location.getLatitude(), location.getLongitude()), listener);
                }
            }
        });
        return client;
    }

    private static void search(Context context, LatLonPoint point, final OnSearchListener listener) {
        // Both privacy calls must come before new CloudSearch. The search SDK refuses to build one
        // until they are made.
        ServiceSettings.updatePrivacyShow(context, true, true);
        ServiceSettings.updatePrivacyAgree(context, true);
        try {
            // Final so the inner listener can start the detail search on this same instance.
            final CloudSearch cloudSearch = new CloudSearch(context);
            cloudSearch.setOnCloudSearchListener(new CloudSearch.OnCloudSearchListener() {
                @Override
                public void onCloudSearched(CloudResult result, int code) {
                    if (code != AMapException.CODE_AMAP_SUCCESS) {
                        return;
                    }
                    List<CloudItem> clouds = result.getClouds();
                    // The full list is reported before the nearest item is chosen.
                    listener.onSearched(clouds);
                    CloudItem nearest = null;
                    // A linear scan. Strict < keeps the earlier item on a tie, and an empty list
                    // leaves nearest null.
                    for (CloudItem item : clouds) {
                        if (nearest == null || item.getDistance() < nearest.getDistance()) {
                            nearest = item;
                        }
                    }
                    if (nearest == null) {
                        listener.onDetailAsyn(null);
                    } else {
                        // A second asynchronous request. Its result comes back in
                        // onCloudItemDetailSearched.
                        cloudSearch.searchCloudDetailAsyn(TABLE_ID, nearest.getID());
                    }
                }

                @Override
                public void onCloudItemDetailSearched(CloudItemDetail detail, int code) {
                    // A failure is reported as null, so each successful area search ends in
                    // exactly one onDetailAsyn.
                    listener.onDetailAsyn(code == AMapException.CODE_AMAP_SUCCESS ? detail : null);
                }
            });
            // The bound is a circle of RADIUS meters around the fix, so 5000 is 5 km.
            cloudSearch.searchCloudAsyn(new CloudSearch.Query(TABLE_ID, "", new CloudSearch.SearchBound(point, RADIUS)));
        } catch (AMapException e) {
            // The error is only printed and the listener hears nothing.
            e.printStackTrace();
        }
    }

    /**
     * Both methods run on the main thread.
     */
    public interface OnSearchListener {
        void onSearched(List<CloudItem> clouds);

        void onDetailAsyn(CloudItemDetail cloudItemDetail);
    }
}
