#!/usr/bin/env bash
# The build's resource step (run by Maven in generate-sources; argument: the target folder).
# It puts the support AARs' classes into target/classes, keeps androidx.test monitor's classes for the
# tests, gives every resource that R.java names the id that R.java gives it (a generated public.xml),
# and packs res/, the AARs' res/ and the manifest with aapt; the AARs' R classes come from aapt, the app's
# R stays the committed R.java.
set -euo pipefail
target=$1
aar=$target/aar
gen=$target/generated-sources/aapt
pub=$target/public-res/values
rjava=src/main/java/com/landedor/zipai/ui/R.java
mkdir -p "$target/classes" "$gen" "$pub"

res=(src/main/res)
pkgs=()
for f in "$aar"/*.aar; do
	n=$(basename "$f" .aar)
	d=$aar/$n
	rm -rf "$d"
	mkdir -p "$d"
	unzip -q -o "$f" -d "$d"
	if [[ $n == *.monitor-* ]]; then
		cp "$d/classes.jar" "$aar/monitor-classes.jar"
		continue
	fi
	unzip -q -o "$d/classes.jar" -d "$target/classes"
	[ -d "$d/res" ] && res+=("$d/res")
	rm -rf "$target/classes/META-INF"
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done

# The resources that the res folders define, as type/name.
defined=$target/defined-resources.txt
for r in "${res[@]}"; do
	[ -d "$r" ] || continue
	find "$r" -mindepth 2 -maxdepth 2 -type f ! -path '*/values*' | sed -E 's#.*/([a-z]+)(-[^/]*)?/([^/.]+)[^/]*$#\1/\3#'
	find "$r" -path '*/values*' -name '*.xml' -exec cat {} + | perl -ne '
		while (/<(string-array|integer-array|array|[a-z]+)\b([^>]*?)\bname="([^":]+)"/g) {
			my ($tag, $attrs, $name) = ($1, $2, $3);
			$tag = "array" if $tag =~ /array$/;
			$tag = $1 if $attrs =~ /type="(\w+)"/;
			if ($tag eq "item") { next unless /<item\b[^>]*name="\Q$name\E"[^>]*type="(\w+)"/; $tag = $1 }
			print "$tag/$name\n";
		}'
done | sort -u > "$defined"

# public.xml: every id of R.java, and every other resource of R.java that is defined.
perl -e '
	my %def; open(D, $ARGV[1]) or die; while (<D>) { chomp; $def{$_} = 1 } close D;
	open(R, $ARGV[0]) or die;
	print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n";
	my $type;
	while (<R>) {
		if (/static final class (\w+)/) { $type = $1; next }
		next unless /int (\w+) = (0x[0-9a-fA-F]+);/;
		my ($name, $id) = ($1, $2);
		if ($type eq "id") { print "\t<item type=\"id\" name=\"$name\"/>\n" }
		elsif (!$def{"$type/$name"}) { next }
		print "\t<public type=\"$type\" name=\"$name\" id=\"$id\"/>\n";
	}
	print "</resources>\n";' "$rjava" "$defined" > "$pub/public.xml"

args=()
for r in "${res[@]:1}"; do args+=(-S "$r"); done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -A src/main/assets \
	-S "$target/public-res" -S src/main/res "${args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-F "$target/resources.ap_" -J "$gen" ${extra:+--extra-packages "$extra"}
rm -f "$gen/com/landedor/zipai/ui/R.java" "$gen/com/landedor/zipai/ui/Manifest.java"
