#!/usr/bin/env bash
# Build step (run by the pom in generate-sources; $1 framework-res.apk, $2 the build folder): unpacks
# the AARs that Maven copied to <build>/aars, puts their classes on the class paths, and lets Debian's aapt make R.java and
# <build>/resources.ap_ (the resource package that Robolectric reads) in one call.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
build=$2
unpack() { # $1 = folder of .aar files, $2 = where their classes go
	mkdir -p "$2"
	for aar in "$1"/*.aar; do
		dir=${aar%.aar}
		rm -rf "$dir" && mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		if [ -f "$dir/classes.jar" ]; then
			mkdir -p "$dir/classes"
			unzip -q -o "$dir/classes.jar" -d "$dir/classes"
			rm -rf "$dir/classes/META-INF"
			cp -r "$dir/classes/." "$2/"
		fi
	done
}
unpack $build/aars/main $build/classes
unpack $build/aars/test $build/aar-test-classes
rm -rf $build/generated-sources/r && mkdir -p $build/generated-sources/r
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
	-S $build/aars/main/com.android.support.support-compat-28.0.0/res \
	-S $build/aars/main/com.android.support.coordinatorlayout-28.0.0/res \
	-S $build/aars/main/com.android.support.support-media-compat-28.0.0/res \
	--extra-packages android.support.coordinatorlayout:android.support.compat:android.support.mediacompat \
	"${assets[@]}" -I "$framework" -J $build/generated-sources/r -F $build/resources.ap_
