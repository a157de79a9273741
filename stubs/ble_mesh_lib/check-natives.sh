#!/bin/sh
# Lists each native method declared in adk_low (and MeshMessageQueue) that the stand-in library
# $1 (default target/native/libble_mesh_lib.so) does not export. Run from the project root.
so=${1:-target/native/libble_mesh_lib.so}
src=src/main/java/com/belrinor/bluetoothmesh
nm -D --defined-only "$so" | awk '{print $3}' | grep '^Java_' | sort > /tmp/natives-have.txt
for f in $src/adk_low/*.java $src/adk/internal/message_queue/*.java; do
  perl -0ne '($p) = /^package\s+([\w.]+);/m; ($c = $ARGV) =~ s#.*/|\.java$##g;
    while (/\bnative\s+[\w.\[\]<>]+\s+(\w+)\s*\(/g) { my $m = $1; (my $q = $p) =~ s/_/_1/g; $q =~ s/\./_/g;
      $m =~ s/_/_1/g; print "Java_${q}_${c}_$m\n" }' "$f"
done | sort > /tmp/natives-want.txt
echo "declared: $(wc -l < /tmp/natives-want.txt), exported: $(wc -l < /tmp/natives-have.txt), missing:"
comm -23 /tmp/natives-want.txt /tmp/natives-have.txt
