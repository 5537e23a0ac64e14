/*
 * Pairs a component name with a list of ApiParam entries and carries them through a Parcel or
 * JSON; the Creator and writeToParcel both handle the component name first and the typed list
 * second.
 */
package jaldalix.common.plugin;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceInfo implements Parcelable {
    public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel parcel) {
            ServiceInfo serviceInfo = new ServiceInfo();
            // Loads the component name with the class loader of the Creator's anonymous class.
            serviceInfo.componentName = parcel.readParcelable(getClass().getClassLoader());
            serviceInfo.services = parcel.createTypedArrayList(ApiParam.CREATOR);
            return serviceInfo;
        }

        @Override
        public ServiceInfo[] newArray(int i) {
            return new ServiceInfo[i];
        }
    };
    ComponentName componentName;
    List<ApiParam> services;

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public List<ApiParam> getServices() {
        return services;
    }

    public void setServices(List<ApiParam> services) {
        this.services = services;
    }

    /**
     * Leaves out the name keys when componentName is null and accept_services when services is
     * null or empty, so fromJson on the result leaves those fields as they were.
     */
    @SneakyThrows
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        if (componentName != null) {
            jsonObject.put("package_name", componentName.getPackageName());
            jsonObject.put("class_name", componentName.getClassName());
        }
        if (services != null && services.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (ApiParam apiParam : services) {
                jsonArray.put(apiParam.toJson());
            }
            jsonObject.put("accept_services", jsonArray);
        }
        return jsonObject;
    }

    /**
     * Sets a component name only when both names are non-empty and replaces services only when
     * accept_services is an array; otherwise current values stay, so reuse can mix old and new
     * data. Each element goes to a fresh ApiParam.
     */
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        String packageName = json.optString("package_name");
        String className = json.optString("class_name");
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            componentName = new ComponentName(packageName, className);
        }
        JSONArray jsonArray = json.optJSONArray("accept_services");
        if (jsonArray != null) {
            services = new ArrayList<>();
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                ApiParam apiParam = new ApiParam();
                apiParam.fromJson(jsonArray.optJSONObject(i));
                services.add(apiParam);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(componentName, flags);
        // A null services list arrives as null, since Parcel marks a null typed list and
        // createTypedArrayList returns null for it.
        dest.writeTypedList(services);
    }
}
