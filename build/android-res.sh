#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources (see pom.xml):
# takes classes.jar and res/ out of the AARs that maven-dependency-plugin copied to target/aar-test (target/aar: those of the app),
# packages the manifest, src/main/res, the AARs' res/ and src/main/assets with Debian's aapt into
# target/resources.ap_, writes R for every package (and core's R2 for ButterKnife), and the
# com/android/tools/test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
rm -rf "$target/aar-res" "$gen" "$target/test-aar-classes" "$target/robolectric-config"
mkdir -p "$target/aar-res" "$gen" "$target/classes" "$target/test-aar-classes"

res_args=() packages=(de.meldalio.it.core de.meldalio.it.log de.meldalio.it.zeit)
for aar in "$target"/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    main=true
    # the AARs that only the tests use (Robolectric's) go on the test class path alone
    [[ -f $target/aar/$name.aar ]] || main=false
    dir=$target/aar-res/$name
    mkdir -p "$dir"
    unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' 'libs/*' -d "$dir" 2>/dev/null || true
    classes=$target/classes
    $main || classes=$target/test-aar-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [[ -f $jar ]] && unzip -qo "$jar" -d "$classes"
    done
    if [[ -d $dir/res ]] && $main; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# ButterKnife's library R: a copy of core's R under the name R2
sed 's/\bclass R\b/class R2/' "$gen/de/meldalio/it/core/R.java" > "$gen/de/meldalio/it/core/R2.java"

config=$target/robolectric-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=de.meldalio.it
EOF
