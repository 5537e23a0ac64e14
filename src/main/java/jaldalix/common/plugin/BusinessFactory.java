/*
 * Lets BusinessRegistry create businesses, such as BusinessV1Impl or BusinessV2Impl, without
 * knowing their class.
 */
package jaldalix.common.plugin;

public interface BusinessFactory {
    Business createBusiness(Long businessId);
}
