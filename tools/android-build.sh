#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aars,
# then runs Debian's aapt to make the R classes and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes/com/android/tools" "$T/test-classes" "$T/generated-sources/aapt"
RES=""
EXTRA=""
for a in "$T"/aars/*.aar; do
    n=$(basename "$a" .aar)
    d="$T/aar/$n"
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    # Robolectric's own AARs belong to the tests only
    case "$n" in monitor-*|espresso-idling-resource-*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    fi
    if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        RES="$RES -S $d/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.core's R is src/main/java/androidx/core/R.java
    if [ -s "$d/R.txt" ] && [ "$pkg" != "androidx.core" ]; then
        EXTRA="$EXTRA:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/aapt" \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I "$FW" -F "$T/resources.ap_" --extra-packages "${EXTRA#:}"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelvoria.chekuang
PROPS
