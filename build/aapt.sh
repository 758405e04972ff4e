#!/usr/bin/env bash
# Unpacks each AAR, puts its classes on the class path (target/classes) and runs aapt over the
# app's resources and the AARs' resources to make R.java and the resource package.
set -e
target=$1; gen=$2
mkdir -p "$gen" "$target/classes" "$target/aar"
res=(); pkgs=(com.lorredex.push)
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
