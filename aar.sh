#!/bin/sh
# Called by maven-antrun with every AAR of the build: unpacks each into target/aar/NAME/,
# puts its classes into target/classes and runs aapt once over the app's and the AARs' resources,
# writing R.java (target/generated-sources/r) and the resource APK Robolectric loads.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/generated-sources/r
res="" pkgs=""
for a in "$@"; do
    d=target/aar/$(basename "$a" .aar)
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd target/classes && jar xf "../../$j")
    done
    [ -d "$d/res" ] && res="$res -S $d/res"
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        pkgs="$pkgs${pkgs:+:}$p"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J target/generated-sources/r -F target/resources.ap_
