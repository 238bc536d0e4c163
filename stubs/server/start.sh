#!/bin/bash
# Starts the replacement server (ReplacementServer.java) in the background on 127.0.0.1:80 and
# :443, unless it is already answering. Needs root for those ports.
cd "$(dirname "$0")"
mkdir -p run
if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then echo "replacement server already running"; exit 0; fi
nohup java ReplacementServer.java > run/server.log 2>&1 &
for i in $(seq 1 60); do
  if grep -q "listening" run/server.log 2>/dev/null; then echo "replacement server started (log: stubs/server/run/server.log)"; exit 0; fi
  sleep 1
done
cat run/server.log; exit 1
