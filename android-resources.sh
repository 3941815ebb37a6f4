#!/bin/bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied to target/aar, puts
# their classes on the class paths, and has Debian's aapt generate R for the app, the library and
# every AAR package, plus target/resources.ap_, the resources Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/target"
resDirs=()
packages=com.galmerel.mbscommon
mkdir -p classes test-classes generated-sources/r
for aar in aar/main/*.aar aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar/unpacked/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [[ $aar == aar/main/* ]]; then
        out=classes
        if [ -d "$dir/res" ]; then resDirs+=(-S "target/$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        fi
    elif [ -f "aar/main/$name.aar" ]; then
        continue
    else
        out=test-classes
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
done
cd ..
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${resDirs[@]}" -A src/main/assets \
    -J target/generated-sources/r --extra-packages "$packages" -F target/resources.ap_
