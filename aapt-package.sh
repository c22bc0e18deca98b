#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes into target/classes), then compiles src/main/res with
# the AARs' resources: R.java for the app, the data-binding package and each AAR's package, and the
# resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
out=target
res=(-S src/main/res)
pkgs=com.welridex.ukuleletuner
mkdir -p "$out/classes" "$out/generated-sources/r"
for file in "$out"/aar-files/*.aar; do
    aar="$out/aars/$(basename "$file" .aar)"
    if [ ! -d "$aar" ]; then
        mkdir -p "$aar"
        unzip -q -o "$file" -d "$aar"
        for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$aar/res" ] || continue
    res+=(-S "$aar/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
done
aapt package -f -m -J "$out/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$1" --auto-add-overlay --extra-packages "$pkgs" -F "$out/resources.ap_"
