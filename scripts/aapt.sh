#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the build's
# class path and links the app's resources with theirs through Debian's aapt: R for every package and the
# resource apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
base=$1 target=$2
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-x"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
  fi
  if [ -f "$dir/classes.jar" ]; then
    case "$name" in
      androidx.test*) (cd "$target/test-classes" && jar xf "$dir/classes.jar") ;;
      *) (cd "$target/classes" && jar xf "$dir/classes.jar") ;;
    esac
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
# The app keeps its own com.velmelio.mimo.Manifest (the permission names); aapt's copy would clash with it.
rm -f "$target/generated-sources/r/com/velmelio/mimo/Manifest.java"
