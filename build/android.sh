#!/usr/bin/env bash
# Android steps that Maven has no plugin for here (run by the exec plugin in generate-sources):
# unzips the AARs copied to target/aars (their classes go to target/classes, test-only ones to
# target/test-classes), runs aapt over the app's, the stand-ins' and the AARs' resources to make
# the R classes and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res -S stubs/res)
pkgs=com.telvaren.xindijia.appframework
for aar in $t/aars/*.aar $t/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  d=$t/aar-x/$name
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    out=$t/classes
    [ -f "$t/aars/$name.aar" ] || out=$t/test-classes
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out"
  fi
  if [ "$aar" = "$t/aars/$name.aar" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --extra-packages "$pkgs"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.telvaren.xindijia
PROPS
