#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, generates R with
# Debian's aapt and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
MANIFEST=$PWD/src/main/AndroidManifest.xml
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=(-S src/main/res)
PACKAGES=()
for scope in main test; do
    classes=$T/classes
    [ "$scope" = test ] && classes=$T/test-classes
    mkdir -p "$classes"
    for aar in $T/aar-files/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aars/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            # unzip exits 11 when the exclusion matched nothing
            unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
        done
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
            if [ -s "$dir/R.txt" ]; then
                PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/r $T/robolectric
aapt package -f -m --auto-add-overlay -M "$MANIFEST" \
    -I /usr/share/android-framework-res/framework-res.apk "${RES_ARGS[@]}" \
    --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/robolectric/resources.ap_
CONFIG=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p $CONFIG
cat > $CONFIG/test_config.properties <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$PWD/$T/robolectric/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
