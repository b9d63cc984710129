#!/usr/bin/env bash
# Android build step run by Maven (generate-sources): puts each AAR's classes on the class path
# (target/classes, test AARs in target/test-classes) and runs Debian's aapt over the app's and the
# AARs' resources, giving R for the app and each library package plus the resource package that
# Robolectric loads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aars/*.aar "$T"/aars-test/*.aar; do
  name=$(basename "$aar" .aar)
  case "$aar" in
    */aars-test/*) [ -e "$T/aars/$name.aar" ] && continue; out="$T/test-classes" ;;
    *) out="$T/classes" ;;
  esac
  dir="$T/aar-res/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out"
  [ "$out" = "$T/classes" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt rejects <id name="x"/> in values: write it as <item type="id" name="x"/>
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' {} +
    res_args+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.cyvario.ebudget$' | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
