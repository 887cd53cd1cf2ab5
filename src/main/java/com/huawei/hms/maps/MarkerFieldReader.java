/*
 * Thin static getters that map option objects onto the names MarkerImpl uses while building a
 * marker. Three more lookups reach the info window adapter held by the map context. applyOptions
 * reads the MarkerOptionsImpl getters one after another before the native marker exists. The
 * compass getters read the separate CompassMarkerOptions type, and resolveInfoWindow uses the
 * adapter methods.
 */
package com.huawei.hms.maps;

import android.view.View;

import com.huawei.map.mapapi.HWMap;

/**
 * Static accessors that read marker and compass options. There are no null checks, so callers must
 * pass non-null options; applyOptions checks this. getInfoWindow and getInfoContents dereference
 * the info window adapter, which is why resolveInfoWindow first checks getInfoWindowAdapter.
 */
class MarkerFieldReader extends ObjectBase {

    static boolean isVisible(MarkerOptionsImpl markerOptions) {
        return markerOptions.isVisible();
    }

    static float getPositionY(MarkerOptionsImpl markerOptions) {
        return markerOptions.getPositionY();
    }

    static float getRotation(MarkerOptionsImpl markerOptions) {
        return markerOptions.getRotation();
    }

    /**
     * Together with getPositionY, supplies the unrotated offsets that applyOptions keeps, so later
     * rotations start from them.
     */
    static float getPositionX(MarkerOptionsImpl markerOptions) {
        return markerOptions.getPositionX();
    }

    /**
     * The options call this value alpha. applyOptions stores it in the opacity field, and
     * toJsonString writes it back out under the "alpha" key.
     */
    static float getOpacity(MarkerOptionsImpl markerOptions) {
        return markerOptions.getAlpha();
    }

    static float getAnchorU(MarkerOptionsImpl markerOptions) {
        return markerOptions.getAnchorU();
    }

    static GeoPoint getPosition(MarkerOptionsImpl markerOptions) {
        return markerOptions.getPosition();
    }

    static double getAltitude(MarkerOptionsImpl markerOptions) {
        return markerOptions.getAltitude();
    }

    static boolean isIcon3d(MarkerOptionsImpl markerOptions) {
        return markerOptions.isIcon3d();
    }

    static boolean isCollision(MarkerOptionsImpl markerOptions) {
        return markerOptions.isCollision();
    }

    static boolean isFlatMarker(MarkerOptionsImpl markerOptions) {
        return markerOptions.isFlat();
    }

    static String getTitle(MarkerOptionsImpl markerOptions) {
        return markerOptions.getTitle();
    }

    static String getSnippet(MarkerOptionsImpl markerOptions) {
        return markerOptions.getSnippet();
    }

    static float getZIndex(MarkerOptionsImpl markerOptions) {
        return markerOptions.getZIndex();
    }

    /**
     * minZoom and maxZoom are copied into the JSON from which the native marker is created.
     */
    static float getMinZoom(MarkerOptionsImpl markerOptions) {
        return markerOptions.getMinZoom();
    }

    static float getMaxZoom(MarkerOptionsImpl markerOptions) {
        return markerOptions.getMaxZoom();
    }

    static boolean isDraggable(MarkerOptionsImpl markerOptions) {
        return markerOptions.isDraggable();
    }

    static boolean isVehicleLogo(MarkerOptionsImpl markerOptions) {
        return markerOptions.isVehicleLogo();
    }

    static float getAnchorV(MarkerOptionsImpl markerOptions) {
        return markerOptions.getAnchorV();
    }

    static boolean isVehicleNavi(MarkerOptionsImpl markerOptions) {
        return markerOptions.isVehicleNavi();
    }

    static float getCompassPositionX(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.getPositionX();
    }

    static boolean isCompassDraggable(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.isDraggable();
    }

    static boolean isCompassLocked(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.isLocked();
    }

    static GeoPoint getCompassPosition(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.getPosition();
    }

    static double getCompassAltitude(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.getAltitude();
    }

    static float getCompassPositionY(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.getPositionY();
    }

    static boolean isCompassVisible(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.isVisible();
    }

    static float getCompassZIndex(CompassMarkerOptions compassMarkerOptions) {
        return compassMarkerOptions.getZIndex();
    }

    /**
     * resolveInfoWindow tries this first and uses any non-null view as it is, without adding a
     * background.
     */
    static View getInfoWindow(MapContext mapContext, InfoWindowRequest infoWindowRequest) {
        return mapContext.getInfoWindowAdapter().getInfoWindow(infoWindowRequest);
    }

    /**
     * Consulted only when getInfoWindow returned null. The view it returns gets the default
     * background if it has none.
     */
    static View getInfoContents(MapContext mapContext, InfoWindowRequest infoWindowRequest) {
        return mapContext.getInfoWindowAdapter().getInfoContents(infoWindowRequest);
    }

    /**
     * A null result means the context has no adapter, and the two lookups above must not be called
     * then.
     */
    static HWMap.bal getInfoWindowAdapter(MapContext mapContext) {
        return mapContext.getInfoWindowAdapter();
    }
}
