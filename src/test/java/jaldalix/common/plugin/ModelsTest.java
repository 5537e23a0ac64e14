/*
 * Round-trips the model classes through Android parcels and through their JSON form, and pins down
 * what ReportParams equality compares.
 */
package jaldalix.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Writing leaves the parcel's position at the end, so it is rewound to 0 before the creator
     * reads. The parcel is recycled once the copy exists.
     */
    private static <T> T throughParcel(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Sets every field, so the equality checks below cover all of them.
     */
    private static ReportParams.Builder fullBuilder(List<String> urls) {
        return new ReportParams.Builder().setChannelId(1).setAppId(2).setDeviceId("d")
                .setInstallId("i").setUrls(urls).setAppVersion(3).setPlatform(4).setFpid(5)
                .setAppKey("k").setExtra("e");
    }

    @Test
    public void reportParamsSurviveParcelAndJson() {
        List<String> urls = new ArrayList<>(Arrays.asList("wss://a", "wss://b"));
        ReportParams params = fullBuilder(urls).build();
        // The params still hold 2 urls after a url is added to the source list, so building takes
        // its own list.
        urls.add("wss://c");
        assertEquals(2, params.getUrls().size());

        ReportParams parcelled = throughParcel(params, ReportParams.CREATOR);
        assertEquals(params, parcelled);

        // The JSON's app id replaces the 99 set on the builder, and equal objects hash equally.
        ReportParams fromJson = new ReportParams.Builder().setAppId(99).fromJson(params.toJson());
        assertEquals(params, fromJson);
        assertEquals(params.hashCode(), fromJson.hashCode());
    }

    @Test
    public void reportParamsEqualityIgnoresUrlOrderOnly() {
        ReportParams params = fullBuilder(Arrays.asList("wss://a", "wss://b")).build();
        // Reversed url order still counts as equal. A different url, a missing url, another fpid
        // or a null extra each break equality.
        assertEquals(params, fullBuilder(Arrays.asList("wss://b", "wss://a")).build());
        assertNotEquals(params, fullBuilder(Arrays.asList("wss://a", "wss://c")).build());
        assertNotEquals(params, fullBuilder(Collections.singletonList("wss://a")).build());
        assertNotEquals(params, fullBuilder(Arrays.asList("wss://a", "wss://b")).setFpid(6).build());
        assertNotEquals(params, fullBuilder(Arrays.asList("wss://a", "wss://b")).setExtra(null).build());
    }

    @Test
    public void reportParamsFromJsonClearsOldUrlsAndReadsMissingStringsAsEmpty() throws Exception {
        ReportParams params = fullBuilder(Arrays.asList("wss://a")).build();
        // Calling fromJson on existing params clears the earlier urls and sets a missing device id
        // to the empty string, replacing the old "d".
        params.fromJson(new JSONObject("{\"app_id\":7}"));
        assertEquals(0, params.getUrls().size());
        assertEquals(7, params.getAppId());
        assertEquals("", params.getDeviceId());
    }

    @Test
    public void serviceInfoSurvivesParcelAndJson() {
        ServiceInfo info = new ServiceInfo();
        info.setComponentName(new ComponentName("jaldalix.plugin.common", "Receiver"));
        info.setServices(Arrays.asList(new ApiParam(1, 2), new ApiParam(3, 4)));

        ServiceInfo parcelled = throughParcel(info, ServiceInfo.CREATOR);
        assertEquals(info.getComponentName(), parcelled.getComponentName());
        // Services keep their order and fields, for example method 4 on the second entry.
        assertEquals(4, parcelled.getServices().get(1).getMethod());

        ServiceInfo fromJson = new ServiceInfo();
        fromJson.fromJson(info.toJson());
        assertEquals(info.getComponentName(), fromJson.getComponentName());
        assertEquals(3, fromJson.getServices().get(1).getService());

        // A missing component and an empty service list both read back from JSON as null.
        ServiceInfo bare = new ServiceInfo();
        bare.setServices(Collections.emptyList());
        ServiceInfo bareCopy = new ServiceInfo();
        bareCopy.fromJson(bare.toJson());
        assertNull(bareCopy.getComponentName());
        assertNull(bareCopy.getServices());
    }

    @Test
    public void statusCodeSurvivesParcel() {
        assertEquals(42, throughParcel(new StatusCode(42), StatusCode.CREATOR).getCode());
    }
}
