#!/usr/bin/env bash
# Links src/main/res with every unpacked AAR's res/ through Debian's aapt: R classes for the app and each
# library package, and the resource package that Robolectric loads. Called by the pom (generate-sources).
set -euo pipefail
target=${1:-target}
gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
for aar in "$target"/aar/*.aar; do
  rm -rf "${aar%.aar}" && unzip -q -o "$aar" -d "${aar%.aar}"
done
args=() pkgs=()
for aar in "$target"/aar/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  [ -d "$aar/res" ] || continue
  # aapt v1 rejects <id name="x"/> in values files: write it as <item type="id" name="x"/>
  grep -rlZ '<id name=' "$aar/res" | xargs -0 -r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' || true
  args+=(-S "$aar/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
