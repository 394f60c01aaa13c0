#!/usr/bin/env bash
# Unpacks the aar libraries and makes R and the resource apk with Debian's aapt (run by pom.xml).
# Usage: aapt.sh <build dir> <framework-res.apk>
set -e
B=$1; F=$2
rm -rf "$B/aar" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"
S=(); P=
for f in "$B"/aars/*.aar "$B"/test-aars/*.aar; do
    d=$B/aar/$(basename "$(dirname "$f")")-$(basename "$f" .aar)
    mkdir -p "$d"; unzip -qo "$f" -d "$d"
    out=$B/classes
    case $f in
        "$B"/test-aars/*) out=$B/test-classes ;;
        *) S+=(-S "$d/res"); P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1) ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$out"; fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$F" -S src/main/res "${S[@]}" \
    --extra-packages "${P#:}" -J "$B/generated-sources/r" -F "$B/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.mellarel.cp\n' \
    "$PWD/src/main/AndroidManifest.xml" "$B/resources.ap_" > "$B/test-classes/com/android/tools/test_config.properties"
