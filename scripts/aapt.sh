#!/usr/bin/env bash
# Android parts of the Maven build. "main": unpacks each AAR that Maven copied (one folder per
# artifact, since several share file names), puts its classes into target/classes, then Debian's
# aapt makes R (for the app, com.example.sharesdk and every AAR with res), the resource apk and
# BuildConfig, and com/android/tools/test_config.properties tells Robolectric where they are.
# "test": puts the classes of the test AARs (Robolectric's androidx.test) into target/test-classes.
set -euo pipefail
base=$(cd "$1" && pwd)
target=$base/target

unpack() { # unpack <aar folder> <classes folder>
    for aar in $(find "$1" -name '*.aar' | sort); do
        dir=${aar%.aar}
        [ -d "$dir" ] && continue
        python3 -m zipfile -e "$aar" "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then python3 -m zipfile -e "$jar" "$2"; fi
        done
    done
}

if [ "$2" = test ]; then
    unpack "$target/aars/test" "$target/test-classes"
    exit 0
fi

unpack "$target/aars/main" "$target/classes"
gen=$target/generated-sources/android
mkdir -p "$gen/com/ralmevan/albevel" "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=com.example.sharesdk
for dir in $(find "$target/aars/main" -mindepth 2 -type d -name res | sort); do
    [ -n "$(ls -A "$dir")" ] || continue
    res+=(-S "$dir")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$dir")/AndroidManifest.xml" | head -n 1)"
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" --extra-packages "$packages"

cat > "$gen/com/ralmevan/albevel/BuildConfig.java" <<JAVA
package com.ralmevan.albevel;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.ralmevan.albevel";
}
JAVA

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.ralmevan.albevel
PROPS
