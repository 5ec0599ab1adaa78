#!/usr/bin/env bash
# Android part of the build, run by Maven in generate-sources: unpacks the AARs that Maven copied to
# target/aars (classes into target/classes; a jar still built against the old support library is first
# rewritten to AndroidX names by build/Jetify.java), links the resources with aapt into target/classes/resources.ap_
# and R classes into target/generated-sources/r, writes Robolectric's test_config.properties, and builds
# the C stand-ins in stubs/native into target/native.
set -euo pipefail
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/aar-unpacked" "$t/generated-sources/r" "$t/generated-test-resources/com/android/tools" "$t/native"

res_args=()
packages=()
for aar in "$t"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        rm -rf "$dir.tmp"
        unzip -q -o "$aar" -d "$dir.tmp"
        if [ -f "$dir.tmp/classes.jar" ] \
                && unzip -p "$dir.tmp/classes.jar" | grep -ac 'android/support/' >/dev/null \
                && ! unzip -Z1 "$dir.tmp/classes.jar" | grep -c '^android/support/' >/dev/null; then
            java -cp "$t/tools/asm.jar:$t/tools/asm-commons.jar" build/Jetify.java \
                "$dir.tmp/classes.jar" "$dir.tmp/classes-androidx.jar"
            mv "$dir.tmp/classes-androidx.jar" "$dir.tmp/classes.jar"
        fi
        mv "$dir.tmp" "$dir"
    fi
    if [ -f "$dir/classes.jar" ] && [ ! -f "$t/classes/.aar-$name" ]; then
        unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$t/classes"
        touch "$t/classes/.aar-$name"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}"):com.kingja.mylibrary:sunmi.sunmiui

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/classes/resources.ap_" \
    --extra-packages "$extra"

cat > "$t/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/classes/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=cn.briritor.pr.platerecognization
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
    [ -e "$c" ] || continue
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$t/native/lib$(basename "$c" .c).so" "$c"
done
