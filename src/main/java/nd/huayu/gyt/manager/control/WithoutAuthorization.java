/*
 * Declares a marker annotation with no elements, default retention and no target limits.
 */
package nd.huayu.gyt.manager.control;

public @interface WithoutAuthorization {
}
