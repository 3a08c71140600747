// Robolectric 4.18.1's ShadowWallpaperManager names android.app.wallpaper.WallpaperDescription (SDK 36) in
// its signatures, so WallpaperManager fails to load on SDK 35 (robolectric issue #11520) unless the class
// is on the test class path, as Gradle's compile SDK puts it. Never instantiated.
package android.app.wallpaper

class WallpaperDescription
