/*
 * Shared marker behaviour built on OverlayBase. Setters keep the inherited fields in step and
 * forward each change to the map controller by markerId. The position and altitude getters ask the
 * controller for live values instead of reading those fields. Most native calls are skipped when
 * mapController is null, and several setters also ignore calls once removed is set. remove and
 * removeCompass tear a marker down in a fixed order: leave the context's collection, detach any
 * overlay, delete the native marker, then set removed and clear every field with reset.
 */
package com.huawei.hms.maps;

import android.util.Log;

public abstract class MarkerBase extends OverlayBase {

    /**
     * MarkerImpl's constructor copies this from the map context. When it is true, setRotation (and
     * MarkerImpl.setDraggable) only update the local field and make no controller call.
     */
    boolean skipNativeCalls = false;

    private MarkerCollection<MarkerBase> getMarkerManager(MapContext mapContext) {
        return mapContext.getMarkers();
    }

    private MarkerCollection<MarkerBase> getCompassMarkerManager(MapContext mapContext) {
        return mapContext.getCompassMarkers();
    }

    /**
     * Longitude, latitude and altitude go in one call, so setLatLng and setAltitude each resend
     * the other's current value as well.
     */
    private void updateMarkerPosition() {
        mapController.setMarkerPoint(markerId, MarkerFieldReader.getLongitude(position),
            MarkerFieldReader.getLatitude(position), altitude);
    }

    /**
     * Restores every field to its default after removal: the anchor goes back to (0.5, 1.0),
     * visible to false and markerId to 0.
     */
    private void reset() {
        this.position = null;
        this.altitude = 0.0;
        this.markerId = 0;
        this.markerView = null;
        this.flat = false;
        this.vehicleLogo = false;
        this.collision = false;
        this.title = null;
        this.snippet = null;
        this.anchorU = 0.5f;
        this.anchorV = 1.0f;
        this.offsetU = 0.0f;
        this.offsetV = 0.0f;
        this.zIndex = 0.0f;
        this.visible = false;
        this.draggable = false;
        this.tag = null;
        this.opacity = 0.0f;
        this.rotation = 0.0f;
        this.positionX = 0.0f;
    }

    /**
     * Reads the position back from the controller for overlay index 0 instead of returning the
     * stored position field. Returns null when there is no controller.
     */
    public GeoPoint getMarkerPosition() {
        if (mapController == null) {
            return null;
        }
        return mapController.getOverlayPosition(markerId, 0);
    }

    /**
     * Works like getMarkerPosition but for altitude; NaN means no controller is attached.
     */
    public double getMarkerAltitude() {
        if (mapController == null) {
            return Double.NaN;
        }
        return mapController.getOverlayAltitude(markerId, 0);
    }


    /**
     * Only records the offsets locally, with no controller call. MarkerImpl overrides this to
     * rotate them around the anchor first.
     */
    @Override
    public void setPosition(final float positionX, final float positionY) {
        this.positionX = positionX;
        this.positionY = positionY;
    }

    @Override
    public void setLatLng(final GeoPoint newPosition) {
        // A null point, a removed marker or a missing controller leaves both the field and the
        // native marker unchanged.
        if (newPosition == null || this.removed || mapController == null) {
            return; // Invalid call
        }
        this.position = newPosition;
        updateMarkerPosition();
    }

    void setClickListener(MarkerListeners.OnMarkerClickListener listener) {
        this.clickListener = listener;
    }

    void setInfoWindowListener(MarkerListeners.OnInfoWindowClickListener listener) {
        this.infoWindowListener = listener;
    }

    void setLongClickListener(MarkerListeners.OnMarkerLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void setTag(Object tag) {
        if (!this.removed) {
            this.tag = tag;
        }
    }

    /**
     * The path goes to the controller unchanged and the boolean outcome goes to checkResult. With
     * no controller nothing happens.
     */
    @Override
    public void setModel3d(String path) {
        if (mapController != null) {
            boolean result = mapController.setMarkerSet3dIcon(markerId, path);
            checkResult("set3dIcon", result);
        }

    }

    @Override
    public void setModel3dWithAngles(String path, double angle, double angleX, double angleY, double angleZ) {
        if (mapController != null) {
            // The three axis angles travel as one array in X, Y, Z order, separate from the single
            // angle argument.
            final double[] angles = new double[] {angleX, angleY, angleZ};
            boolean result = mapController.setMarkerSet3dIcon(markerId, path, angle, angles);
            checkResult("set3dIcon", result);
        }
    }

    /**
     * Unlike setFlat, the field is not written when there is no controller, so the stored altitude
     * matches what was last sent.
     */
    public void setAltitude(double altitude) {
        if (!this.removed) {
            if (mapController == null) {
                return;
            }
            this.altitude = altitude;
            updateMarkerPosition();
        }
    }

    @Override
    public void setFlat(boolean flat) {
        // The field is stored first even without a controller, so isFlat reflects the request
        // whether or not the native call ran.
        this.flat = flat;
        if (mapController != null) {
            boolean result = mapController.setMarkerFlat(markerId, this.flat);
            checkResult("setFlat", result);
        }
    }

    @Override
    public void setCompassFlat(boolean flat) {
        // Shares the flat field with setFlat but calls the compass-specific controller method.
        this.flat = flat;
        if (mapController != null) {
            boolean result = mapController.setCompassMarkerFlat(markerId, this.flat);
            checkResult("setFlat", result);
        }
    }

    @Override
    public void setVehicleLogo(boolean isVehicleLogo) {
        this.vehicleLogo = isVehicleLogo;
        if (mapController != null) {
            boolean result = mapController.setMarkerIsVehicleLogo(markerId, this.vehicleLogo);
            checkResult("setMarkerIsVehicleLogo", result);
        }
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public void setCollision(boolean isCollision) {
        this.collision = isCollision;
        if (mapController != null) {
            boolean result = mapController.setMarkerIsCollision(markerId, this.collision);
            checkResult("setCollision", result);
        }
    }
    public void setZIndex(float z) {
        if (mapController != null) {
            boolean result = mapController.setMarkerOrder(markerId, z);
            checkResult("setZIndex", result);
        }

    }

    @Override
    public void setRotation(final float rotation) {
        this.rotation = rotation;
        // With skipNativeCalls set, only the field changes. A NullPointerException thrown by the
        // controller call is caught and logged rather than propagated.
        if (!skipNativeCalls) {
            if (mapController != null) {
                try {
                    boolean result = mapController.setMarkerRotation(markerId, rotation);
                    checkResult("setRotation", result);
                } catch (NullPointerException e) {
                    Log.e("MarkerImpl", "marker setRotation mController is null!");
                }
            }
        }
    }

    @Override
    public boolean setVehicleNavi(boolean enable) {
        // Navigation mode is forwarded only for markers flagged as vehicle logos. Otherwise, or
        // with no controller, it returns false without a call.
        if (vehicleLogo && mapController != null) {
            return mapController.setMarkerVehicleNavi(markerId, enable);
        }
        return false;
    }

    @Override
    public void remove() {
        if (mapController == null) {
            return;
        }
        // Unregisters from the context's marker collection before native removal, so the
        // collection no longer holds this instance.
        if (this.mapContext != null && getMarkerManager(this.mapContext) != null) {
            getMarkerManager(this.mapContext).remove(this);
        }
        // hide must run while removed is still false, because hide returns early on removed
        // markers and the overlay would stay attached.
        hide(); // Remove the overlay, if it exists
        mapController.removeMarker(markerId); // Remove actual marker
        overlay = null; // Reset the state
        removed = true;
        reset(); // Reset all member variables
    }


    @Override
    public void removeCompass() {
        if (mapController == null) {
            return;
        }
        // Same sequence as remove, but against the compass collection and the controller's compass
        // removal call.
        if (this.mapContext != null && getCompassMarkerManager(this.mapContext) != null) {
            getCompassMarkerManager(this.mapContext).remove(this);
        }
        hide(); // Remove the overlay, if it exists
        mapController.removeCompassMarker(markerId); // Remove actual marker
        overlay = null; // Reset the state
        removed = true;
        reset(); // Reset all member variables
    }

    @Override
    public double getAltitude() { return getMarkerAltitude(); }


    @Override
    public GeoPoint getPosition() {
        return getMarkerPosition();
    }


    @Override
    public boolean isFlat() {
        return flat;
    }


    @Override
    public boolean isVehicleLogo() {
        return this.vehicleLogo;
    }

    @Override
    public void setScale (double scaleSize) {
        // The scale goes straight to the controller and is not kept in any field here.
        if (mapController != null) {
            boolean result = mapController.setScale(markerId, scaleSize);
            checkResult("setScale", result);
        }
    }


    @Override
    public void setRotate(double xValue, double yValue, double zValue) {
        if (mapController != null) {
            boolean result = mapController.setRotate(markerId, xValue, yValue, zValue);
            checkResult("setRotate", result);
        }
    }
}
