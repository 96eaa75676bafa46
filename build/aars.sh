#!/usr/bin/env bash
# Run by the build (exec-maven-plugin, generate-sources). Maven puts no AAR on a class path, so
# each AAR that copy-dependencies left in target/aars is unzipped: its classes.jar goes into
# target/classes, its res/ folder to aapt. aapt then links the app's manifest, resources and
# assets into target/resources.ap_ (read by Robolectric) and writes R.java for the app and for
# each library whose classes read their own R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r"
res=()
for aar in "$t"/aars/*.aar; do
  dir="$t/aar/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$t/classes"; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages androidx.appcompat:com.google.android.material:androidx.recyclerview:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.transition:com.bumptech.glide \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
