/*
 * Room DAO for business_info rows keyed by businessId.
 */
package com.bytedance.sync.persistence;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import jaldalix.common.plugin.BusinessInfo;

@Dao
public interface BusinessInfoDao {
    /**
     * REPLACE overwrites any row whose businessId is already stored, so the last insert of an id
     * wins.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(BusinessInfo[] businessInfos);

    /**
     * Ids with no row are simply absent from the result.
     */
    @Query("SELECT * FROM business_info WHERE businessId IN (:ids)")
    List<BusinessInfo> queryByIds(Long[] ids);
}
