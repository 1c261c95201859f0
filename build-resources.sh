#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the AARs that Maven copied to target/aars, puts their
# classes in target/classes, links the app's and the libraries' resources with Debian's aapt into
# R classes and target/resources.ap_, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")"
out=target
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res=()
packages=()
for aar in $out/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d $out/classes
    fi
    if [ -d "$dir/res" ]; then
        # Debian's aapt refuses <id name="x"/> in values; the same id written as an item links.
        find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galmerio.otaking
PROPERTIES
