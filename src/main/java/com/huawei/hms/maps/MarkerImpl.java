/*
 * Wraps one native map marker. applyOptions copies options into the inherited fields, loads the
 * icon and creates the native marker from a JSON snapshot of those fields. After that, setters
 * forward changes to the map controller by marker id. The class also manages an info-window view:
 * show resolves a view from the context's adapter or from the title and snippet and attaches it
 * through the shared OverlayManager, and hide detaches it. New positionX/positionY values are
 * rotated around the anchor before storage, and refreshInfoWindowLayout re-shows a displayed
 * window so it picks them up.
 */
package com.huawei.hms.maps;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.huawei.hms.maps.model.animation.AlphaAnimation;
import com.huawei.hms.maps.model.animation.Animation;
import com.huawei.hms.maps.model.animation.AnimationSet;
import com.huawei.hms.maps.model.animation.RotateAnimation;
import com.huawei.hms.maps.model.animation.ScaleAnimation;

import java.util.List;

public class MarkerImpl extends MarkerBase {

    /**
     * Fixed at construction: true only when both the map context and the icon source were
     * non-null.
     */
    private final boolean valid;

    /**
     * Tracks whether the info-window overlay is attached. show sets it after attaching, hide
     * clears it, and refreshInfoWindowLayout acts only while it is true.
     */
    private boolean displayed = false;

    /**
     * Last rotation in degrees, kept so setPosition can rotate a new position by the same angle.
     */
    private double rotationAngle = 0.0;

    /**
     * Position as the caller gave it, before any rotation. applyRotation always starts from these
     * values, so repeated rotations do not accumulate.
     */
    private float unrotatedX = 0.5f;

    private float unrotatedY = 0.0f;

    private Animation animation = null;

    /**
     * Icon size reported by the bitmap loader for the last accepted icon. createOverlay uses it to
     * turn anchor offsets into a pivot point.
     */
    float iconWidth;

    float iconHeight;

    MarkerImpl(MapContext mapContext) {
        this(mapContext, null);
    }

    /**
     * A null mapContext returns before the controller and icon source are set. skipNativeCalls is
     * read once here, so later changes in the context do not reach this marker.
     */
    MarkerImpl( MapContext mapContext, MarkerIconSource iconSource) {
        this.mapContext = mapContext;
        if (this.mapContext == null) {
            valid = false;
            return;
        }
        this.skipNativeCalls = mapContext.shouldSkipNativeCalls();
        this.mapController = MarkerFieldReader.getMapController(mapContext);
        this.iconSource = iconSource;
        this.markerView = null;
        if (iconSource == null) {
            valid = false;
        } else {
            valid = true;
        }
    }

    /**
     * Notifies the info window click listener with this marker, if one is set; no layout work
     * happens here.
     */
    void refreshInfoWindow() {
        if (infoWindowListener != null) {
            infoWindowListener.onInfoWindowClick(this);
        }
    }

    /**
     * Snapshot of the fields that addMarker sends when creating the native marker, so every field
     * must be assigned first and position must be non-null. Title and snippet are not part of it,
     * and the output ends with the platform line separator.
     */
    private String toJsonString() {
        StringBuilder stringBuilder = new StringBuilder("{");
        stringBuilder.append("\"visible\":").append(visible);
        stringBuilder.append(",\"longitude\":").append(MarkerFieldReader.getLongitude(position));
        stringBuilder.append(",\"latitude\":").append(MarkerFieldReader.getLatitude(position));
        stringBuilder.append(",\"altitude\":").append(altitude);
        stringBuilder.append(",\"flat\":").append(flat);
        stringBuilder.append(",\"vehicleLogo\":").append(vehicleLogo);
        stringBuilder.append(",\"collision\":").append(collision);
        stringBuilder.append(",\"alpha\":").append(opacity);
        stringBuilder.append(",\"rotation\":").append(rotation);
        stringBuilder.append(",\"zIndex\":").append(zIndex);
        stringBuilder.append(",\"draggable\":").append(draggable);
        stringBuilder.append(",\"anchorU\":").append(anchorU);
        stringBuilder.append(",\"anchorV\":").append(anchorV);
        stringBuilder.append(",\"icon3d\":").append(icon3d);
        stringBuilder.append(",\"minZoom\":").append(minZoom);
        stringBuilder.append(",\"maxZoom\":").append(maxZoom);
        stringBuilder.append("}").append(System.getProperty("line.separator"));
        return stringBuilder.toString();
    }

    @Override
    public void show() {
        // Requires a visible, not-removed marker with a controller. Overlays held by the shared
        // OverlayManager are dismissed before this marker's view is resolved.
        if (this.visible && !this.removed && mapController != null) {
            OverlayManager.getInstance().dismissAll();
            resolveInfoWindow(new InfoWindowRequest(this));
            // The overlay is created only when resolveInfoWindow found or built a view; otherwise
            // displayed stays unchanged.
            if (markerView != null && hasInfoWindow) {
                createOverlay();
                // Listeners are attached on every show because resolveInfoWindow may have replaced
                // markerView with a different view.
                markerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onMarkerClick(MarkerImpl.this);
                        }
                    }
                });
                markerView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (longClickListener != null) {
                            longClickListener.onMarkerLongClick(MarkerImpl.this);
                        }
                        // Returning true consumes the long press, so the view does not also
                        // deliver a click.
                        return true;
                    }
                });
                setDisplayed(true);
            }
        }
    }

    @Override
    public void hide() {
        // This also covers a marker that was never shown, since in this class overlay is set only
        // by createOverlay.
        if (this.removed || overlay == null) {
            return; // Silently ignore invalid calls
        }
        this.overlay.detach(this);
        setDisplayed(false);
    }

    @Override
    public void setTitle(String title) {
        if (!removed) this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setSnippet(String snippet) {
        if (!removed) this.snippet = snippet;
    }

    @Override
    public String getSnippet() {
        return this.snippet;
    }

    @Override
    public void setAnimation(final Animation animation) {
        // The animation is only stored here; nothing runs until runAnimation. For image-sequence
        // animations each frame is loaded now, so load failures show up in the log early.
        this.animation = animation;
        if (animation instanceof PlayImageAnimationImpl) {
            Log.w("MarkerImpl", "setAnimation: playImage");
            preloadImages((PlayImageAnimationImpl) animation);
        }
    }

    private void preloadImages(final PlayImageAnimationImpl animation) {
        // A failed frame is only logged; the loop continues and the animation stays set.
        for (final BitmapDescriptorImpl descriptor : animation.getImages()) {
            final BitmapLoader.LoadResult bitmapLoadResult = loadBitmap(descriptor);
            if (bitmapLoadResult == null) {
                MapLogger.warn("MarkerImpl", "startAnimation:PlayImageAnimation loadBimap fail");
            }
        }
    }

    @Override
    public boolean runAnimation() {
        if (animation == null || mapController == null) {
            return false;
        }
        return startAnimation(markerId, animation);
    }

    /**
     * Dispatches on the concrete type, always with overlay index 0. An image animation with no
     * frames returns false without a controller call. Any other type is treated as an AnimationSet
     * whose children start recursively in order, stopping at the first that returns false;
     * children already started are not undone.
     */
    private boolean startAnimation(final long markerID, final Animation animation) {
        if (animation instanceof AlphaAnimation) {
            return mapController.startAlphaAnimation(markerID, (AlphaAnimation) animation, 0);
        } else if (animation instanceof RotateAnimation) {
            return mapController.startRotateAnimation(markerID, (RotateAnimation) animation, 0);
        } else if (animation instanceof ScaleAnimation) {
            return mapController.startScaleAnimation(markerID, (ScaleAnimation) animation, 0);
        } else if (animation instanceof TranslateAnimationImpl) {
            return mapController.startTranslateAnimation(markerID, (TranslateAnimationImpl) animation, 0);
        } else if (animation instanceof PlayImageAnimationImpl) {
            final PlayImageAnimationImpl playImageAnimation = (PlayImageAnimationImpl) animation;
            if (playImageAnimation.getImages().size() == 0) {
                return false;
            }
            return mapController.startPlayImageAnimation(markerID, playImageAnimation, 0);
        } else {
            final List<Animation> animations = ((AnimationSet)animation).getAnimations();
            for (final Animation anim : animations) {
                if (!startAnimation(markerID, anim)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public boolean clearAnimation() {
        // The stored animation is dropped even when there is no controller to clear the native
        // one.
        this.animation = null;
        if (mapController == null) {
            return false;
        }

        return mapController.clearOverlayAnimation(markerId, 0);
    }

    @Override
    public void setRotation(float rotation) {
        // The base call stores the angle and updates the native marker; applyRotation then moves
        // the local position to match.
        super.setRotation(rotation);
        applyRotation(rotation);
    }

    // Rotates the unrotated position around the anchor
    private void applyRotation(float rotation) {
        rotationAngle = rotation;
        // Negative angle in the standard 2D rotation. Example: unrotated (0.5, 0.0), anchor (0.5,
        // 1.0) and rotation 90 give theta = -pi/2, cos about 0 and sin about -1. So x = 0*0 +
        // (-1)(-1) + 0.5 = 1.5 and y = (-1)*0 - 0*(-1) + 1.0 = 1.0.
        final double theta = -rotation * Math.PI / 180;
        final float newPositionX = ((unrotatedX - anchorU) * (float)Math.cos(theta) + (unrotatedY - anchorV) * (float)Math.sin(theta)) + anchorU;
        final float newPositionY = ((unrotatedY - anchorV) * (float)Math.cos(theta) - (unrotatedX - anchorU) * (float)Math.sin(theta)) + anchorV;

        // moveTo bypasses this class's setPosition, so the rotated result is not taken as a new
        // unrotated position.
        moveTo(newPositionX, newPositionY);
    }

    @Override
    public void setPosition(float positionX, float positionY) {
        // The caller's values become the new unrotated base before rotation, so a later
        // setRotation rotates from them.
        this.unrotatedX = positionX;
        this.unrotatedY = positionY;

        float newPositionX = this.unrotatedX;
        float newPositionY = this.unrotatedY;
        // The stored rotation, negative angles included, is reapplied to the new position.
        if (rotationAngle != 0.0) {
            final double theta = -rotationAngle * Math.PI / 180;
            newPositionX = ((unrotatedX - anchorU) * (float)Math.cos(theta) + (unrotatedY - anchorV) * (float)Math.sin(theta)) + anchorU;
            newPositionY = ((unrotatedY - anchorV) * (float)Math.cos(theta) - (unrotatedX - anchorU) * (float)Math.sin(theta)) + anchorV;
        }

        // super.setPosition is called directly for the same reason as in moveTo. The info window
        // is then re-shown at the new spot if it is displayed.
        super.setPosition(newPositionX, newPositionY);
        refreshInfoWindowLayout();
    }

    @Override
    public void addSubMarker(int subMarkerID) {
        if (mapController == null) {
            return;
        }
        // Sub-markers are linked by the id the native side assigned to this marker.
        mapController.addSubMarkerToMarker(this.getMarkerId(), subMarkerID);
    }

    @Override
    public void removeSubMarkers() {
        if (mapController == null) {
            return;
        }
        mapController.removeAllSubMarker(this.getMarkerId());
    }

    @Override
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;

        // The local field is updated first; the controller is told only when native calls are
        // allowed.
        if (mapController != null && !skipNativeCalls) {
            boolean result = mapController.setMarkerDraggable(markerId, draggable);
            checkResult("setDraggable", result);
        }
    }

    /**
     * This and the next two callbacks are empty: size, animation-progress and icon-change events
     * change nothing in this class.
     */
    @Override
    public void onSizeChanged(int w, int h) {
    }

    @Override
    public void onAnimationProgress(int index, float x, float y) {}

    @Override
    public void onIconChanged(int w, BitmapDescriptorImpl iconChanged) {
    }

    @Override
    public void setIcon(BitmapDescriptorImpl icon) {
        // Calls on removed markers or with no controller are ignored. A null icon falls back to
        // the default marker bitmap.
        if (removed || mapController == null) {
            return;
        }
        if (icon == null) {
            icon = BitmapDefaults.defaultMarker();
        }
        final BitmapLoader.LoadResult bitmapLoadResult = loadBitmap(icon);

        // A load failure returns without calling checkResult, leaving the old icon and size in
        // place.
        if (bitmapLoadResult == null) {
            return;
        }
        final boolean setMarkerResult =
                mapController.setOverlayIcon(markerId, 0, bitmapLoadResult.bitmap, 0);
        // The size changes only when the controller accepted the bitmap, so createOverlay keeps
        // using the size of the icon actually set.
        if (setMarkerResult) {
            iconWidth = bitmapLoadResult.width;
            iconHeight = bitmapLoadResult.height;
        }
        checkResult("setAsyncMakerData", setMarkerResult);
    }

    /**
     * Tries the normal load, then the fallback load. Null means both failed or there is no
     * controller.
     */
    private BitmapLoader.LoadResult loadBitmap(final BitmapDescriptorImpl icon) {
        if (mapController == null) {
            MapLogger.error("MarkerImpl", "MapController is null!");
            return null;
        }
        BitmapLoader.LoadResult bitmapLoadResult =
                BitmapLoader.load(icon, mapController, 0);
        if (!bitmapLoadResult.loaded) {
            bitmapLoadResult = BitmapLoader.loadFallback(icon, mapController, 0);
        }

        if (!bitmapLoadResult.loaded) {
            return null;
        }

        return bitmapLoadResult;
    }

    /**
     * Must run after applyOptions has set all fields, because toJsonString reads them.
     * mapController is used without a check here; applyOptions has already verified it.
     */
    private boolean addMarker(MarkerOptionsImpl markerOptions) {
        BitmapDescriptorImpl icon = markerOptions.getIcon();
        if (icon == null) {
            icon = BitmapDefaults.defaultMarker();
        }
        BitmapLoader.LoadResult bitmapLoadResult =
                BitmapLoader.load(icon, mapController, 0);
        if (!bitmapLoadResult.loaded) {
            bitmapLoadResult = BitmapLoader.loadFallback(icon, mapController, 0);
        }
        if (!bitmapLoadResult.loaded) {
            return false;
        }

        // The size is stored before the native call, so it stays set even if addMarkerWithAttr
        // then fails.
        iconWidth = bitmapLoadResult.width;
        iconHeight = bitmapLoadResult.height;

        final String jsonString = toJsonString();
        markerId = mapController.addMarkerWithAttr(jsonString, bitmapLoadResult.bitmap);
        // A returned id of 0 means the native marker was not created.
        return markerId != 0;
    }

    /**
     * Returns false without touching fields when the controller or options are null, and again
     * when the options carry no position. Fields are assigned first because addMarker builds the
     * native marker from them. Title, snippet and positions are set only after creation succeeds.
     */
    boolean applyOptions(MarkerOptionsImpl markerOptions) {
        if (mapController == null || markerOptions == null) {
            return false;
        }
        position = MarkerFieldReader.getPosition(markerOptions);
        if (position == null) {
            return false; // Marker must have a position
        }

        altitude = MarkerFieldReader.getAltitude(markerOptions);
        visible = MarkerFieldReader.isVisible(markerOptions);
        anchorU = MarkerFieldReader.getAnchorU(markerOptions);
        anchorV = MarkerFieldReader.getAnchorV(markerOptions);
        zIndex = MarkerFieldReader.getZIndex(markerOptions);

        vehicleNavi = MarkerFieldReader.isVehicleNavi(markerOptions);

        flat = MarkerFieldReader.isFlatMarker(markerOptions);
        vehicleLogo = MarkerFieldReader.isVehicleLogo(markerOptions);
        collision = MarkerFieldReader.isCollision(markerOptions);
        opacity = MarkerFieldReader.getOpacity(markerOptions);
        icon3d = MarkerFieldReader.isIcon3d(markerOptions);
        // When the context skips native calls, dragging and rotation are forced off and the anchor
        // offsets are not recomputed. Otherwise offsets are measured from the centre: anchor (0.5,
        // 1.0) gives offsetU 0 and offsetV 0.5.
        if (!mapContext.shouldSkipNativeCalls()) {
            draggable = MarkerFieldReader.isDraggable(markerOptions);
            rotation = MarkerFieldReader.getRotation(markerOptions);
            offsetU = anchorU - 0.5f;
            offsetV = anchorV - 0.5f;
        } else {
            draggable = false;
            rotation = 0.0f;
        }
        minZoom = MarkerFieldReader.getMinZoom(markerOptions);
        maxZoom = MarkerFieldReader.getMaxZoom(markerOptions);

        final boolean success = addMarker(markerOptions);
        // On failure the fields already copied stay set, but markerId is 0 and no native marker
        // exists.
        if (!success) {
            return false;
        }

        applyVehicleNavi(vehicleNavi);

        title = MarkerFieldReader.getTitle(markerOptions);
        snippet = MarkerFieldReader.getSnippet(markerOptions);
        // Keep unrotated positionX/Y for updating position if rotation is applied
        positionX = MarkerFieldReader.getPositionX(markerOptions);
        positionY = MarkerFieldReader.getPositionY(markerOptions);
        // Seeds the unrotated base so the first setRotation rotates from the configured position.
        unrotatedX = positionX;
        unrotatedY = positionY;

        return true;
    }

    @Override
    public boolean setNaviLine(NaviLineTarget naviLine, int index) {
        boolean bRet = false;
        if (mapController == null || naviLine == null) {
            return bRet;
        }
        // Returns false unless the current animation is a translate animation and the map is not a
        // sphere.
        if (!(animation instanceof TranslateAnimationImpl) || mapController.isSphere()) {
            return bRet;
        }
        int naviId;
        try {
            // The first eight characters of the id are dropped and the rest is parsed as a number.
            // An id shorter than eight characters is caught and reported as false.
            naviId = Integer.parseInt(naviLine.getId().substring(8));
        } catch (StringIndexOutOfBoundsException err) {
            bRet = false;
            Log.e("MarkerImpl", "setMarkerWithNaviLineLocation: getNaviLineId Failed");
            return bRet;
        }

        bRet = mapController.setMarkerWithNaviLineLocation(markerId, naviId, (TranslateAnimationImpl) animation, index);
        return bRet;
    }

    @Override
    public boolean setLaneGuide(String laneId, float speed, long clickDis) {
        boolean bRet = false;
        // TextUtils.isEmpty rejects both null and empty lane ids before parsing.
        if (mapContext == null || mapController == null || TextUtils.isEmpty(laneId)) {
            return bRet;
        }

        int naviId;
        try {
            // Same scheme as setNaviLine but dropping nine characters. clickDis and speed are
            // passed to the controller in that order.
            naviId = Integer.parseInt(laneId.substring(9));
        } catch (StringIndexOutOfBoundsException err) {
            bRet = false;
            Log.e("MarkerImpl", "setMarkerWithLaneGuide: getLaneGuideId Failed");
            return bRet;
        }

        bRet = mapController.setMarkerWithLaneGuide(markerId, naviId, clickDis, speed);
        return bRet;
    }

    @Override
    public boolean isDisplayed() { 
        return this.displayed; 
    }

    @Override
    public boolean resetToDefaults() {
        // Re-sends the stored position, altitude, opacity and rotation, and resets the scale to 1.
        // After removal position is null, so setLatLng does nothing. Always returns true, whatever
        // the individual calls did.
        clearAnimation();
        setLatLng(this.position);
        setAltitude(this.altitude);
        setAlpha(opacity);
        setRotation(rotation);
        setScaleXY(1.0f, 1.0f);
        return true;
    }

    /**
     * Returns the value just set.
     */
    public boolean setDisplayed(boolean displayed) { 
        this.displayed = displayed; 
        return displayed; 
    }

    /**
     * Stores an already-rotated position without changing the unrotated base, then re-shows the
     * info window if it is displayed.
     */
    public void moveTo(float x, float y) {
        super.setPosition(x, y);
        refreshInfoWindowLayout();
    }

    public void setScaleXY(float scaleX, float scaleY) {
        if (mapController == null) {
            return;
        }
        mapController.setMarkerScale(markerId, scaleX, scaleY);
    }

    @Override
    public int getMarkerId() {
        return markerId;
    }

    /**
     * hide then show rebuilds the overlay from the current positionX/positionY, and requestLayout
     * lays the view out again for the new attachment.
     */
    public void refreshInfoWindowLayout() {
        if (isDisplayed()) {
            hide();
            show();
            markerView.requestLayout();
        }
    }

    View getMarkerView() { 
        return markerView; 
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    private void createOverlay() {
        // Pivot x is offsetU times the icon width, pivot y is (offsetV + 0.5) times the icon
        // height, followed by the position. Example: anchor (0.5, 1.0) on a 40 by 60 icon gives
        // offsets 0 and 0.5, so the pivot is (0, 60).
        float[] pivotPoint = {offsetU * iconWidth, (offsetV + 0.5f) * iconHeight, positionX, positionY};
        this.overlay = OverlayManager.getInstance().obtain(mapController, pivotPoint, iconSource).attach(this);
    }

    // Obtain and modify info window
    private void resolveInfoWindow(final InfoWindowRequest infoWindowRequest) {
        // Three sources, tried in order: the adapter's full window, then its contents with a
        // default background, then a built-in view made from title and snippet.
        final boolean canUseMapInfoWindow = this.mapContext != null &&
                MarkerFieldReader.getInfoWindowAdapter(mapContext) != null;
        if (canUseMapInfoWindow) {
            this.infoWindow = MarkerFieldReader.getInfoWindow(mapContext, infoWindowRequest);
            if (this.infoWindow != null) {
                // Select content from InfoWindow
                hasInfoWindow = true;
                this.markerView = this.infoWindow;
                // Trust user-defined info window
                return;
            }
            this.infoWindow = MarkerFieldReader.getInfoContents(mapContext, infoWindowRequest);
            if (this.infoWindow != null) {
                // Use InfoContents with a default background
                hasInfoWindow = true;
                this.markerView = ensureBackground(this.infoWindow);
                return;
            }
        }
        // No custom info window. Is there some information to show?
        final boolean hasContentToDisplay = (this.infoWindow == null) && this.title != null;
        if (this.iconSource == null) {
            hasInfoWindow = false;
            return;
        }
        // Do not show anything if it is not possible to obtain information
        if (!hasContentToDisplay) {
            hasInfoWindow = false;
            return;
        }

        hasInfoWindow = true;
        this.markerView = new InfoWindowView(getContext(this.iconSource), null, 0,
                new InfoWindowContent(this.title, this.snippet));
    }

    /**
     * Only a view without a background gets the default one. With no icon source the view is
     * returned unchanged.
     */
    private View ensureBackground(final View view) {
        if (view.getBackground() == null) {
            if (this.iconSource == null) {
                return view;
            }
            view.setBackground(BitmapLoader.createBackground(this.getContext(this.iconSource), InfoWindowView.getDefaultBackground()));
        }
        return view;
    }
}
