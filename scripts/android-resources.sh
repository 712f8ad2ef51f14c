#!/bin/bash
# Links the app's resources with the libraries' (the AARs Maven copied to target/aars) using
# Debian's aapt, writes the R classes and the resource APK that Robolectric reads, and puts the
# AARs' classes on the class path (target/classes).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
exec 9>"$T/.android-resources.lock"
flock 9
mkdir -p "$T/aars-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-libs/classes" "$T/test-classes/com/android/tools"

unzip_classes() { # jar, destination
    unzip -qo "$1" -x 'META-INF/*' -d "$2" 2> >(grep -v 'excluded filename not matched' >&2)
}

unpack() { # aar, its folder, classes destination; an AAR already unpacked is left as it is
    [ "$2/.unpacked" -nt "$1" ] && [ -e "$3/.unpacked" ] && return 0
    rm -rf "$2"
    mkdir -p "$2"
    unzip -qo "$1" -d "$2"
    if [ -f "$2/classes.jar" ]; then unzip_classes "$2/classes.jar" "$3"; fi
    for jar in "$2"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip_classes "$jar" "$3"; fi
    done
    if [ -d "$2/res" ]; then
        # aapt 1 does not take <id name="x"/> in a library's values.
        find "$2/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$2/.unpacked" "$3/.unpacked"
}

res_args=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
    dir="$T/aars-unpacked/$(basename "$aar" .aar)"
    unpack "$aar" "$dir" "$T/classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

for aar in "$T"/test-aars/*.aar; do
    dir="$T/aars-unpacked/test-$(basename "$aar" .aar)"
    unpack "$aar" "$dir" "$T/test-libs/classes"
done

# framework-res.apk is API 29: android:lStar (API 31), which androidx.core declares, comes from a
# small package of its own under its real id.
ext="$T/aars-unpacked/ext"
mkdir -p "$ext/res/values"
cat > "$ext/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
cat > "$ext/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
aapt package -f -x -M "$ext/AndroidManifest.xml" -S "$ext/res" -I "$FRAMEWORK" -F "$ext/ext.apk"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK" -I "$ext/ext.apk" "${res_args[@]}" -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_" 2> >(grep -v 'is beyond type entryCount' >&2)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.garderex.player
PROPS
