#!/usr/bin/env bash
# Puts the AARs that Maven copied (target/aars/{main,test}) on the class paths and makes R with
# Debian's aapt: every AAR's classes go to target/classes (test-only AARs to target/test-classes),
# their resources are merged with src/main/res into target/android/resources.ap_ for Robolectric,
# and R.java for this app, its plug-in modules and each library lands in target/generated-sources/r.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/android" "$target/generated-sources/r"

res_args=()
packages=(com.melsavan.uniplugin_speech com.melsavan.uniplugin_video)

unpack() { # $1 aar, $2 classes dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 reads neither <id name="x"/> nor format= on re-declared android: attrs
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g;
        s#<attr\s+format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
    fi
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1 || true; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && { [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; }; then
    packages+=("$pkg")
  fi
}

declare -A seen
while read -r aar; do
  seen[$(basename "$aar")]=1
  unpack "$aar" "$target/classes"
done < <(find "$target/aars/main" -name '*.aar' 2>/dev/null | sort)
while read -r aar; do
  [ -n "${seen[$(basename "$aar")]:-}" ] && continue
  unpack "$aar" "$target/test-classes"
done < <(find "$target/aars/test" -name '*.aar' 2>/dev/null | sort)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.syronor.melsavan$' | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" --ignore-assets '!.svn:!.git:!.ds_store:!*.scc:.*:!CVS:!thumbs.db:!picasa.ini:!*~' \
  -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
