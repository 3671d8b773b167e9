#!/usr/bin/env bash
# Run by Maven (generate-sources) after copy-dependencies has put every AAR in target/aars.
# Unpacks each AAR's classes onto the class path, links the app's resources with the AARs' through
# Debian's aapt into target/resources.apk, writes the libraries' R classes and tells Robolectric
# where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")"
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/r-scratch" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/r-scratch" "$target/generated-sources/r" "$target/classes" "$target/test-classes"

res_dirs=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  # Robolectric's androidx.test AARs belong to the tests only.
  classes="$target/classes"
  if [ -f "$dir/classes.jar" ] && unzip -l "$dir/classes.jar" | grep -q ' androidx/test/'; then
    classes="$target/test-classes"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  [ -d "$dir/res" ] || continue
  # What aapt v1 can't read: <id/> tags, framework attributes newer than its API 29, android:lStar.
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find "$dir/res" -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res_dirs[@]}" \
  -A src/main/assets -m -J "$target/r-scratch" --extra-packages "$extra" -F "$target/resources.apk"

# The committed R classes of the app and of androidx.fragment stay; the other libraries get theirs.
(cd "$target/r-scratch" && find . -name R.java) | while read -r r; do
  case "$r" in ./com/evdazo/app/R.java|./androidx/fragment/R.java) continue ;; esac
  mkdir -p "$target/generated-sources/r/$(dirname "$r")"
  cp "$target/r-scratch/$r" "$target/generated-sources/r/$r"
done

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.apk
android_custom_package=com.evdazo.app
EOF
