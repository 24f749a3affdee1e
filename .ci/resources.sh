#!/usr/bin/env bash
# Build step (called by pom.xml): unpacks each AAR that target/aars.txt lists, puts its classes into
# target/classes and makes R and target/resources.ap_ with Debian's aapt from the app's and every AAR's resources.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/aar target/classes target/generated-sources/r
res=() packages=()
for aar in $(tr ':' ' ' < target/aars.txt); do
	dir=target/aar/$(basename "$aar" .aar)
	[ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d target/classes
	done
	[ -d "$dir"/res ] && res+=(-S "$dir"/res)
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F target/resources.ap_
