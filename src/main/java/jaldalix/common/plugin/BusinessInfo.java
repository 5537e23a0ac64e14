/*
 * Room entity; businessId is the key, so BusinessInfoDao's REPLACE insert keeps one row per
 * business.
 */
package jaldalix.common.plugin;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * What the server told about one business.
 */
@Entity(tableName = "business_info")
public class BusinessInfo {
    @PrimaryKey
    public long businessId;
    public String info;
}
