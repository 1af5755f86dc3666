#!/usr/bin/env bash
# aapt-build.sh BASEDIR TARGET FRAMEWORK_RES_APK
# - extracts AAR classes into target/classes
# - runs aapt (v1) over app res + all AAR res, generating R.java for app + every AAR package
#   into target/generated-sources/aapt and the binary resources apk target/resources.apk
set -euo pipefail
base="$1"; target="$2"; fw="$3"
aars="$target/aar-files/main"
gen="$target/generated-sources/aapt"
bash "$base/tools/unpack-classes.sh" "$aars" "$target/classes"
rm -rf "$gen"; mkdir -p "$gen"
args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$base/src/main/AndroidManifest.xml"
      -I "$fw" -J "$gen" -F "$target/resources.apk")
[ -d "$base/src/main/res" ] && args+=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
pkgs=()
if [ -d "$aars" ]; then
  for d in "$aars"/*/; do d="${d%/}"
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res")
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
fi
if [ ${#pkgs[@]} -gt 0 ]; then
  args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi
echo "aapt ${args[*]}" > "$target/aapt-command.txt"
aapt "${args[@]}"
